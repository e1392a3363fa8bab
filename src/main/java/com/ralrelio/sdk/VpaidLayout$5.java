package com.ralrelio.sdk;

import java.util.ArrayList;

/**
 * Posts the tracking parameters to the videostat address on a new thread and logs the server's
 * reply.
 */
final class VpaidLayout$5 implements HttpTaskCallback {
    final VpaidLayout outer;
    private static final byte[] cipherBytes = {80, -66, 49, -104, -28, 7, -37, 48, -30, 2, -26, 19, 42, -67, 44, -8, -31, 33, 7,
            -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11, -51, -5, 67, -35, 20, -42, 49, -25, -36, -13, 51,
            -25, -5, -37, 51, -12, -30, 12, 13, -15, -5, -1, 15, -13, 9, -31, 37, -49, 31, -47, 42, -15, -37, -7, -3};
    private static int key = 174;

    VpaidLayout$5(VpaidLayout layout) {
        this.outer = layout;
    }

    public final void launchNewHttpTask() {
        Url.init(this.outer.activity);

        try {
            Url.UrlKey videostat = Url.UrlKey.videostat;
            // Decodes the report path from the byte table
            int seed = cipherBytes[53] + 1;
            byte[] table = cipherBytes;
            int index = -1;
            int position = 4 - 3 * seed;
            int current = 97 - 4 * seed;
            int last = 3 * seed + 64;
            byte[] decoded = new byte[last];
            last--;
            int previous = 0;
            int delta = 0;
            boolean emit;
            if (table == null) {
                previous = last;
                delta = current;
                emit = false;
            } else {
                emit = true;
            }

            while(true) {
                if (emit) {
                    index++;
                    decoded[index] = (byte)current;
                    if (index == last) {
                        String url = Url.getUrl(videostat, new String(decoded, 0).intern());
                        // The request gets its own list, so parameters added to trackingParams
                        // after this point do not reach it.
                        ArrayList params = new ArrayList();
                        params.addAll(this.outer.trackingParams);
                        HttpPostTask task = new HttpPostTask(this.outer.activity, this, params, url, 0L, false);
                        (new Thread(task, "vast_report")).start();
                        return;
                    }

                    previous = current;
                    delta = table[position];
                    emit = false;
                } else {
                    position++;
                    current = previous + delta + 3;
                    emit = true;
                }
            }
        } catch (Exception e) {
            Logger.logWarningWithThrowable("Error occurred while sending data: ", e);
        }
    }

    /**
     * The result is cast to String. Any other result type throws ClassCastException here, outside
     * a catch.
     */
    public final void onTaskComplete(Object result) {
        String log = (String)result;
        StringBuilder message;
        (message = new StringBuilder("")).append("Vast log: ").append(log);
        Logger.logInfo(message.toString());
    }
}
