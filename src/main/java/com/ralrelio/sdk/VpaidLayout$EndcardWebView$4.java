package com.ralrelio.sdk;

import android.webkit.ValueCallback;

/**
 * After the callback, shares subject and text, then passes a string rebuilt from the table to
 * access$1400. The Boolean result is not read.
 */
final class VpaidLayout$EndcardWebView$4 implements ValueCallback<Boolean> {
    private final static byte[] cipherBytes = new byte[]{77,12,100,-112,-5,14,5,6,-13,18,21,-22,-2};

    private static int key = 92;
    final String subject;
    final String text;
    final VpaidLayout.EndcardWebView view;

    VpaidLayout$EndcardWebView$4(VpaidLayout.EndcardWebView view, String subject, String text) {
        this.view = view;
        this.subject = subject;
        this.text = text;
    }

    public final void onReceiveValue(Boolean result) {
        try {
            ActivityLauncher.shareText(this.view.getContext(), this.subject, this.text);
            VpaidLayout.EndcardWebView target = this.view;
            // Decodes the script argument from the byte table
            int seed = cipherBytes[12] + 1;
            int step = seed + 1;
            int position = seed + 4;
            int index = 0;
            byte[] table = cipherBytes;
            int current = 2 * step + 101;
            int last = 4 * step + 10;
            byte[] decoded = new byte[last];
            last--;
            int previous = 0;
            int delta = 0;
            boolean emit;
            if (table == null) {
                previous = position;
                delta = last;
                emit = false;
            } else {
                emit = true;
            }

            while(true) {
                if (emit) {
                    position++;
                    decoded[index] = (byte)current;
                    if (index++ == last) {
                        VpaidLayout.EndcardWebView.access$1400(target, new String(decoded, 0).intern());
                        return;
                    }

                    previous = current;
                    delta = table[position];
                    emit = false;
                } else {
                    current = previous + -delta + 4;
                    emit = true;
                }
            }
        } catch (Exception e) {
            Logger.logWarningWithThrowable("Exception", e);
            // Any failure, including in sharing, is reported through onActionFailed.
            this.view.onActionFailed();
        }
    }
}
