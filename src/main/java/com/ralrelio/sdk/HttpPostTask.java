/*
 * Runs on its own thread: it sleeps for the delay, encodes the parameters as a form body, POSTs it
 * and passes HttpTask.read's trimmed body text to the callback. The parameter list is copied at
 * construction, so the app key added there never changes the caller's list. checkNetwork is a
 * separate static check that callers must run themselves.
 */
package com.ralrelio.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * POSTs its parameters as a form and hands the answer's body (null when the request failed) to
 * its callback, after waiting delay milliseconds. With sendAppKey, the app key goes too.
 */
final class HttpPostTask implements Runnable {
    private final HttpTaskCallback callback;
    private final List<NameValuePair> params;
    private final String url;
    private final long delay;

    HttpPostTask(Context context, HttpTaskCallback callback, List<NameValuePair> params, String url,
            long delay, boolean sendAppKey) {
        this.callback = callback;
        this.params = new ArrayList<>(params);
        this.url = url;
        this.delay = delay;
        if (sendAppKey) {
            this.params.add(new BasicNameValuePair("app_key", HttpConfig.getAppKey()));
        }
    }

    @Override
    public void run() {
        try {
            // A delay of 0 goes on at once, as BannerRequest's does.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // An interrupt while waiting ends the task without calling the callback, so the caller
            // hears nothing.
            return;
        }
        // The callback runs on this worker thread.
        callback.onTaskComplete(post(url, params));
    }

    static String post(String url, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are URL-encoded in UTF-8, and a null value becomes empty: pairs
                // (a, "x y") and (b, null) give "a=x+y&b=".
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and the stream closed before read opens the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // read disconnects when done; an error status reaches the catch as IOException, and
            // the result is null.
            return HttpTask.read(connection);
        } catch (IOException e) {
            Logger.logWarningWithThrowable("Request failed: " + url, e);
            return null;
        }
    }

    /**
     * Throws when no network is connected.
     */
    static void checkNetwork(Context context) throws IOException {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A null NetworkInfo means no active network.
        if (info == null || !info.isConnected()) {
            throw new IOException("No network connection");
        }
    }
}
