package com.ralrelio.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs its URLs in turn and hands each answer's body (null when the request failed) to its
 * callback. The tracking form has no callback and only sends.
 */
final class HttpTask implements Runnable {
    private final String[] urls;
    private final HttpTaskCallback callback;

    /**
     * The context is not used, and countryCode is unused in every constructor.
     */
    HttpTask(Context context, String url, HttpTaskCallback callback) {
        this((String) null, url, callback);
    }

    HttpTask(String countryCode, String url, HttpTaskCallback callback) {
        this.urls = new String[] {url};
        this.callback = callback;
    }

    /**
     * URLs are fetched in order, one at a time.
     */
    HttpTask(String countryCode, String... urls) {
        this.urls = urls;
        this.callback = null;
    }

    @Override
    public void run() {
        // A failed URL is logged and gives null, and the loop goes on to the next one.
        for (String url : urls) {
            String body = get(url);
            if (callback != null) {
                callback.onTaskComplete(body);
            }
        }
    }

    static String get(String url) {
        try {
            return read((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException e) {
            Logger.logWarningWithThrowable("Request failed: " + url, e);
            return null;
        }
    }

    /**
     * Saves the body of url in file and returns the file's path, or null when it failed.
     */
    static String download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both streams close before finally disconnects. On failure, a partly written file is
            // left in place.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; it returns 0 only for an empty buffer.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logWarningWithThrowable("Download failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the answer's body as text. An error status throws IOException from getInputStream.
     */
    static String read(HttpURLConnection connection) throws IOException {
        // Decoded as UTF-8 whatever the answer's headers say.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder body = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                // Line endings become '\n' and trim drops the last one, so "a\r\nb\r\n" gives
                // "a\nb".
                body.append(line).append('\n');
            }
            return body.toString().trim();
        } finally {
            // Disconnects even when getInputStream throws for an error status.
            connection.disconnect();
        }
    }
}
