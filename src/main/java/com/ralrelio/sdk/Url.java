package com.ralrelio.sdk;

import android.content.Context;

/**
 * The ad server's endpoints. Each is the server address that the host app set in AdConfig,
 * followed by the path its caller passes.
 */
final class Url {
    enum UrlKey {
        smartwall, ol, appwall, lp, rmi, eula, videostat, startup, banner, vast, script
    }

    private static Url instance;
    private final String server = AdConfig.getServerUrl();

    static void init(Context context) {
        loadUrls(context);
    }

    /**
     * Reads the server address again, so that a changed setting takes effect.
     */
    static synchronized void loadUrls(Context context) {
        instance = new Url();
    }

    static synchronized Url getInstance(Context context) {
        if (instance == null) {
            loadUrls(context);
        }
        return instance;
    }

    static String buildUrl(UrlKey key, String path) {
        return getUrl(key, path);
    }

    static String getUrl(UrlKey key, String path) {
        return getInstance(null).server + path;
    }
}
