/*
 * Wraps one banner answer's JSONObject and reads most fields when asked, through the opt methods.
 * A missing key gives an empty string, 0 or false, not an exception. Only the two tracking URL
 * arrays are read at construction. content stays null until parseBannerAd or parseRichMediaAd
 * runs, and the last of them to run wins. The requested set and getRequestUrl share the object's
 * lock, because event answers mark codes from worker threads.
 */
package com.ralrelio.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a banner answer: its size, type, content, click action, and the URLs to request for
 * each event code (under "events", keyed by the code), each requested once.
 */
class BannerParser implements BannerListener {
    final Context context;
    final JSONObject json;
    /**
     * Event codes whose answer has arrived; read and changed only in the synchronized methods.
     */
    private final Set<Integer> requested = new HashSet<>();
    private String[] impressionTrackingUrls;
    private String[] clickTrackingUrls;
    /**
     * getAdContent and getRichMediaContent both return this.
     */
    private String content;

    BannerParser(Context context, JSONObject json) throws JSONException {
        this.context = context;
        this.json = json;
        // These two reads are the only calls here that can throw the constructor's JSONException.
        impressionTrackingUrls = HttpConfig.getJsonStringArray("impression_urls", json);
        clickTrackingUrls = HttpConfig.getJsonStringArray("click_urls", json);
    }

    /**
     * An image or HTML banner carries its content under "content".
     */
    final void parseBannerAd() {
        content = json.optString("content");
    }

    /**
     * A rich-media banner carries its content under "rich_content".
     */
    final void parseRichMediaAd() {
        content = json.optString("rich_content");
    }

    final String getBannerType() {
        return json.optString("banner_type");
    }

    int getWidth() {
        return json.optInt("width");
    }

    int getHeight() {
        return json.optInt("height");
    }

    final int getImageAdType() {
        return json.optInt("ad_type");
    }

    final String getImageUrl() {
        return json.optString("image_url");
    }

    final String getRichMediaContent() {
        return content;
    }

    int getRefreshTime() {
        return json.optInt("refresh");
    }

    final boolean isScriptRequired() {
        return json.optBoolean("script_required");
    }

    @Override
    public final int getAdType() {
        // The "ad_type" key as an int, 0 when it is missing.
        return getImageAdType();
    }

    @Override
    public final String getAdContent() {
        return content;
    }

    @Override
    public final String getAdFormat() {
        return json.optString("format");
    }

    @Override
    public final String getAdTag() {
        return json.optString("tag");
    }

    @Override
    public final String getCreativeId() {
        return json.optString("creative_id");
    }

    @Override
    public final String getServerUrl() {
        return json.optString("server_url");
    }

    @Override
    public final String getPrimaryTrackingId() {
        return json.optString("tracking_id");
    }

    @Override
    public final String getSecondaryTrackingId() {
        return json.optString("secondary_tracking_id");
    }

    @Override
    public final String getClickAction() {
        return json.optString("click_action");
    }

    @Override
    public final String getClickUrl() {
        return json.optString("click_url");
    }

    @Override
    public final String getActionTarget() {
        return json.optString("action_target");
    }

    @Override
    public final String getActionText() {
        return json.optString("action_text");
    }

    @Override
    public final boolean isDirectLink() {
        return json.optBoolean("direct_link");
    }

    @Override
    public final boolean isErrorReportEnabled() {
        return json.optBoolean("error_report");
    }

    @Override
    public final synchronized String getRequestUrl(int code) {
        JSONObject events = json.optJSONObject("events");
        return events == null || requested.contains(code) ? null : events.optString(String.valueOf(code), null);
    }

    @Override
    public final synchronized void markRequested(int code) {
        // Adding a code twice leaves the set as it was.
        requested.add(code);
    }

    @Override
    public final String[] getImpressionTrackingUrls() {
        return impressionTrackingUrls;
    }

    @Override
    public final void setImpressionTrackingUrls(String[] urls) {
        impressionTrackingUrls = urls;
    }

    @Override
    public final String[] getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    @Override
    public final void setClickTrackingUrls(String[] urls) {
        clickTrackingUrls = urls;
    }

    @Override
    public final void onBannerDataReceived(int code) {
        // The code is marked so that getRequestUrl stops returning its URL.
        markRequested(code);
    }
}
