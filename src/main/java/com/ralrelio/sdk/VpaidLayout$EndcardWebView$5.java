package com.ralrelio.sdk;

import android.webkit.ValueCallback;

/**
 * Opens the url, then passes a string rebuilt from the table to access$1400. The Boolean result is
 * not read.
 */
final class VpaidLayout$EndcardWebView$5 implements ValueCallback<Boolean> {
    private final static byte[] cipherBytes = new byte[]{56,96,4,6,10,-9,0,-1,18,-13,-32,31,12,1};

    private static int key = 219;
    final String url;
    final VpaidLayout.EndcardWebView view;

    VpaidLayout$EndcardWebView$5(VpaidLayout.EndcardWebView view, String url) {
        this.view = view;
        this.url = url;
    }

    public final void onReceiveValue(Boolean result) {
        try {
            ActivityLauncher.openLink(this.view.getContext(), this.url);
            VpaidLayout.EndcardWebView target = this.view;
            // Decodes the script argument from the byte table
            int position = cipherBytes[7] + 4;
            int last = 11 - 3 * cipherBytes[6];
            int current = 3 * cipherBytes[6] + 101;
            byte[] table = cipherBytes;
            int index = 0;
            byte[] decoded = new byte[last];
            last--;
            int previous = 0;
            int delta = 0;
            boolean emit;
            if (table == null) {
                previous = last;
                delta = position;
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
                    current = previous + delta - 1;
                    emit = true;
                }
            }
        } catch (Exception e) {
            Logger.logWarningWithThrowable("Exception", e);
            // Any failure, including opening the link, is reported through onActionFailed.
            this.view.onActionFailed();
        }
    }
}
