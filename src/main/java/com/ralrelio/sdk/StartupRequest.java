/*
 * Posts the startup report to the server's startup endpoint on its own thread and logs whatever
 * answer comes back. The session, network and user-agent values are read from HttpConfig, which
 * SetupValidator fills, so launching before validation has run sends whatever HttpConfig holds at
 * that moment.
 */
package com.ralrelio.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the ad server that the SDK started, with the app's and the device's values.
 */
final class StartupRequest implements HttpTaskCallback {
    private final Context context;

    StartupRequest(Context context) {
        this.context = context;
    }

    @Override
    public void launchNewHttpTask() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("session", HttpConfig.getSessionId()));
        params.add(new BasicNameValuePair("time_hash", HttpConfig.getTimeHash()));
        params.add(new BasicNameValuePair("package", HttpConfig.getPackageName(context)));
        params.add(new BasicNameValuePair("model", HttpConfig.getModel()));
        params.add(new BasicNameValuePair("manufacturer", HttpConfig.getManufacturer()));
        params.add(new BasicNameValuePair("sdk", HttpConfig.getSdkVersion()));
        params.add(new BasicNameValuePair("screen", HttpConfig.getScreenSize(context)));
        params.add(new BasicNameValuePair("language", HttpConfig.getLanguage()));
        params.add(new BasicNameValuePair("network", HttpConfig.getNetworkCode()));
        params.add(new BasicNameValuePair("user_agent", HttpConfig.getUserAgent()));
        String url = Url.getUrl(Url.UrlKey.startup);
        // The request runs on a new thread named startup; this object is passed as the callback,
        // and its onTaskComplete only logs the answer.
        new Thread(new HttpPostTask(context, this, params, url, 0L, true), "startup").start();
    }

    @Override
    public void onTaskComplete(Object result) {
        Logger.logInfo("Startup: " + result);
    }
}
