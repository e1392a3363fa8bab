/*
 * Sends the AdView's banner request: the parameters come from its context and test mode, and the
 * POST runs on a new thread stored in the AdView. isAdRequestInProgress is set before that thread
 * starts and cleared when the answer arrives. The answer, and so the callback, arrives on that
 * worker thread.
 */
package com.ralrelio.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AdView's banner request. It answers callback(true, the banner's JSONObject) or
 * callback(false, a message).
 */
abstract class BannerRequest implements HttpTaskCallback {
    private final AdView adView;

    BannerRequest(AdView adView) {
        this.adView = adView;
    }

    abstract void callback(boolean result, Object data);

    @Override
    public final void launchNewHttpTask() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("placement_type", "banner"));
        params.add(new BasicNameValuePair("supports", String.valueOf(HttpConfig.buildDeviceCapabilities(adView.getContext()))));
        if (adView.isTestMode) {
            params.add(new BasicNameValuePair("sdk_test", "1"));
        }
        // Set before start, so the flag is already true when the thread runs.
        adView.isAdRequestInProgress = true;
        String url = Url.getUrl(Url.UrlKey.banner);
        adView.adThread = new Thread(new HttpPostTask(adView.getContext(), this, params, url, 0L, true), "banner");
        adView.adThread.start();
    }

    @Override
    public final void onTaskComplete(Object answer) {
        adView.isAdRequestInProgress = false;
        try {
            if (answer == null) {
                // HttpPostTask passes null when the POST failed.
                callback(false, "No answer from the ad server");
            } else {
                callback(true, new JSONObject((String) answer));
            }
        } catch (JSONException e) {
            // A body that is not a JSON object ends up here as callback(false, the parser's
            // message).
            callback(false, e.getMessage());
        }
    }
}
