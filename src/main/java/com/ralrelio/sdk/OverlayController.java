package com.ralrelio.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Shows an Overlay answer full page, in the app wall's dialog.
 */
final class OverlayController {
    /**
     * Takes the same path as MraidAdLoader: both answer types are shown by AppWallDialog.loadAd.
     */
    static void loadAd(Context context, JSONObject ad, HandlerAdListener listener) {
        AppWallDialog.loadAd(context, ad, listener);
    }
}
