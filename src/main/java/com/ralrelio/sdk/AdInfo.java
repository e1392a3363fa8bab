package com.ralrelio.sdk;

import android.app.Activity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A 360 banner answer: a banner answer with its placement, markup or URL, event data, or an
 * error code and message.
 */
final class AdInfo extends BannerParser {
    private int errorCode;
    private String errorMessage;

    /**
     * Construction does not detect an error answer; parse does that.
     */
    AdInfo(Activity activity, JSONObject json) throws JSONException {
        super(activity, json);
    }

    /**
     * Throws IOException for an error answer, after keeping its code and message.
     */
    void parse() throws IOException, JSONException {
        // An answer with "error_code" is an error even if it also has markup. A code that cannot
        // be read as an int throws JSONException instead and leaves errorCode at 0.
        if (json.has("error_code")) {
            errorCode = json.getInt("error_code");
            // optString gives "" when the key is absent.
            errorMessage = json.optString("error_message");
            throw new IOException(errorCode + ": " + errorMessage);
        }
    }

    String getPlacement() {
        return json.optString("placement");
    }

    /**
     * An empty string here makes AbstractWebView load getAdUrl instead.
     */
    String getAdMarkup() {
        return json.optString("markup");
    }

    String getAdUrl() {
        return json.optString("url");
    }

    String getEventData() {
        return json.optString("event_data");
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Truncates: 1080 px at density 2.625 is 411.43, which gives 411 dp.
     */
    static int getScreenWidthDp(Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}
