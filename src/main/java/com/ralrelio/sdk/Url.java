package com.ralrelio.sdk;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The ad server's endpoints, all on the server address that the host app set in AdConfig. An
 * endpoint that the code names by its encoded address is served under that address's path; the
 * SDK's other requests go to the path of their key's name.
 */
final class Url {
    enum UrlKey {
        smartwall, ol, appwall, lp, rmi, eula, videostat, startup, banner, banner360, vast, script
    }

    private static Url instance;
    /**
     * Read once per instance; loadUrls makes a new instance so that a changed address is used.
     */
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

    /**
     * The context is never read, so callers may pass null.
     */
    static synchronized Url getInstance(Context context) {
        if (instance == null) {
            loadUrls(context);
        }
        return instance;
    }

    static String buildUrl(UrlKey key, String encodedAddress) throws Exception {
        return getUrl(key, encodedAddress);
    }

    /**
     * key is not read; only the encoded address decides the path.
     */
    static String getUrl(UrlKey key, String encodedAddress) throws Exception {
        return onServer(HttpConfig.decodeBase64(encodedAddress));
    }

    static String getUrl(UrlKey key) {
        // For example, UrlKey.startup gives the server address followed by "/startup".
        return getInstance(null).server + "/" + key;
    }

    /**
     * The same path and query as address, on the ad server.
     */
    static String onServer(String address) throws MalformedURLException {
        return getInstance(null).server + new URL(address).getFile();
    }
}
