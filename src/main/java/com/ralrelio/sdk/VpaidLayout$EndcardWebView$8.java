package com.ralrelio.sdk;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Stops loading, adds a flag parameter with value "1", then closes the endcard using the close
 * refresh time.
 */
final class VpaidLayout$EndcardWebView$8 implements Runnable {
    private final static byte[] cipherBytes = new byte[]{125,113,106,-64,5,-14,-5,-6,13,-18,-37,37,-1,0,-18};

    private static int key = 220;
    final VpaidLayout.EndcardWebView view;

    VpaidLayout$EndcardWebView$8(VpaidLayout.EndcardWebView view) {
        this.view = view;
    }

    public final void run() {
        try {
            this.view.stopLoading();
            Set params = this.view.outer.trackingParams;
            byte position = cipherBytes[12];
            byte seed = cipherBytes[13];
            // The parameter name is rebuilt from entries 12 and 13 of the same table.
            String name = decode(position, seed, seed).intern();
            BasicNameValuePair pair = new BasicNameValuePair(name, "1");
            params.add(pair);
            this.view.outer.closeEndcard(this.view, this.view.outer.settings.getCloseRefreshTime());
        } catch (Exception e) {
            (new StringBuilder("Close:")).append(e.getMessage());
            Logger.doNothing();
        }
    }

    // Decodes a parameter name from the byte table
    private static String decode(int position, int lengthSeed, int valueSeed) {
        // Length is 2 * lengthSeed + 12 bytes, and valueSeed sets the first byte. Reading starts
        // one entry after position + 4. Each later byte is the previous byte plus that entry plus
        // 4.
        int current = 101 - 4 * valueSeed;
        int last = 2 * lengthSeed + 12;
        position += 4;
        byte[] table = cipherBytes;
        int index = 0;
        byte[] decoded = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = current;
            delta = last;
            emit = false;
        } else {
            emit = true;
        }

        while(true) {
            if (emit) {
                decoded[index] = (byte)current;
                if (index == last) {
                    return new String(decoded, 0);
                }

                position++;
                previous = current;
                delta = table[position];
                index++;
                emit = false;
                continue;
            }

            current = previous + delta + 4;
            emit = true;
        }
    }
}
