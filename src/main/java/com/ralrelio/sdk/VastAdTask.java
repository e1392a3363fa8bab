package com.ralrelio.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches a VAST video ad from the ad server and reads it. An error document reaches the
 * listener with its code; with caching on, an ad from the server is kept for showCachedAd;
 * otherwise AdActivity plays it.
 */
final class VastAdTask implements HttpTaskCallback {
    static final String ACTION_VIDEO = "com.ralrelio.sdk.action.VIDEO";
    static final String EXTRA_VAST = "vast";
    static final String EXTRA_MEDIA = "media";
    private final Context context;
    private final AdControllerBase controller;
    private final HandlerAdListener listener;

    VastAdTask(Context context, AdControllerBase controller, HandlerAdListener listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void launchNewHttpTask() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("placement_type", "video"));
        params.add(new BasicNameValuePair("supports", String.valueOf(HttpConfig.buildDeviceCapabilities(context))));
        if (AdConfig.isTestMode()) {
            params.add(new BasicNameValuePair("sdk_test", "1"));
        }
        new Thread(new HttpPostTask(context, this, params, Url.getUrl(Url.UrlKey.vast), 0L, true), "vast").start();
    }

    @Override
    public void onTaskComplete(Object result) {
        // A null result means no answer came back, and it is reported as no ad, not as an error.
        if (result == null) {
            listener.noAdListener();
        } else {
            parseVastXml((String) result, true);
        }
    }

    /**
     * Reads the document; one from the server is cached when caching is on, any other plays.
     */
    void parseVastXml(String xml, boolean fromServer) {
        try {
            String media = mediaUrl(new XmlParser(new StringReader(xml)));
            // A document without a usable media URL is an error, not "no ad".
            if (media == null) {
                listener.onAdError("The VAST ad has no media file");
            } else if (fromServer && AdConfig.isCachingEnabled()) {
                controller.saveVideoJson(xml, media);
                listener.onAdCached(AdConfig.AdType.video);
            } else {
                loadFromCache(xml, media);
            }
        } catch (XmlParser.VastException e) {
            listener.onAdErrorCode(e.getCode(), e.getMessage());
        } catch (Throwable e) {
            Logger.logWarningWithThrowable("VAST error", e);
            listener.onAdError("The VAST ad could not be read: " + e.getMessage());
        }
    }

    /**
     * An answer that parseAdJson found to hold VAST is shown, not cached again.
     */
    void loadFromJson(String json, boolean fromServer) {
        // fromServer is not read; passing false keeps this document from being cached a second
        // time.
        parseVastXml(json, false);
    }

    /**
     * Plays the document's media in AdActivity.
     */
    void loadFromCache(String video, String url) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.setAction(ACTION_VIDEO);
        intent.putExtra(EXTRA_VAST, video);
        intent.putExtra(EXTRA_MEDIA, url);
        // Needed because the context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The URL of the creative's media file, or null when there is none.
     */
    static String mediaUrl(XmlParser parser) {
        // The first non-empty media URL in map order is used, and entries that are not a Creative
        // are skipped.
        for (Object ad : parser.getCompanionAds().values()) {
            if (ad instanceof XmlParser.Creative && ((XmlParser.Creative) ad).getMediaFiles() != null) {
                for (HashMap<String, Object> file : ((XmlParser.Creative) ad).getMediaFiles().values()) {
                    Object url = file.get(AbstractAdView.decode(AbstractAdView.encodedStrings[553] - 1, 875, -AbstractAdView.encodedStrings[284]));
                    if (url != null && !url.toString().isEmpty()) {
                        // Surrounding whitespace is trimmed, so the URL parses.
                        return url.toString().trim();
                    }
                }
            }
        }
        return null;
    }
}
