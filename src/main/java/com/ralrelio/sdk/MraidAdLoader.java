package com.ralrelio.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Shows a rich-media answer full page, in the app wall's dialog.
 */
final class MraidAdLoader {
    /**
     * The constructor does all the work; the object holds no state.
     */
    MraidAdLoader(Context context, JSONObject ad, HandlerAdListener listener) {
        AppWallDialog.loadAd(context, ad, listener);
    }
}
