package com.ralrelio.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Shows an app wall task answer full page, in the app wall's dialog.
 */
final class AppWallTask {
    /**
     * Only forwards to AppWallDialog.
     */
    static void loadAd(Context context, JSONObject ad, HandlerAdListener listener) {
        AppWallDialog.loadAd(context, ad, listener);
    }
}
