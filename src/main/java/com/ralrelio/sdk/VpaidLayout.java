package com.ralrelio.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Plays a VAST creative's media file, full page in AdActivity or in a 360 banner. It sends the
 * creative's tracking events at their moments, opens its click-through on a tap, shows its icon
 * and companion while the video plays, and its endcard when the video ends. Closing the endcard
 * reports the tracking parameters and hands back to the banner, or ends the full-page ad.
 */
final class VpaidLayout extends FrameLayout {
    /**
     * True while a video plays.
     */
    static boolean enabled;
    final Activity activity;
    final Handler handler;
    final XmlParser.Creative xmlParser;
    final XmlParser.AdParamsParser settings;
    final Set<BasicNameValuePair> trackingParams = new HashSet<>();
    private final XmlParser document;
    private final Uri media;
    private final AbstractAdView banner;
    private final HandlerAdListener listener;
    private XmlParser.CompanionAdParser companion;
    VideoView videoView;
    boolean videoPlaying;
    boolean videoPaused;
    ImageView iconView;
    boolean hasIcon;
    long iconOffset;
    long iconDuration;
    View overlayView;
    View companionView;

    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri media, AbstractAdView banner,
            HandlerAdListener listener) throws JSONException {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.document = parser;
        this.media = media;
        this.banner = banner;
        this.listener = listener;
        XmlParser.Creative creative = null;
        for (Object ad : parser.getCompanionAds().values()) {
            if (ad instanceof XmlParser.Creative) {
                creative = (XmlParser.Creative) ad;
            } else {
                companion = (XmlParser.CompanionAdParser) ad;
            }
        }
        this.xmlParser = creative;
        this.settings = creative.getAdParams() != null ? creative.getAdParams() : new XmlParser.AdParamsParser("{}", false);
    }

    void start() {
        enabled = true;
        videoView = new VideoView(activity);
        addView(videoView, new LayoutParams(-1, -1, Gravity.CENTER));
        overlayView = new View(activity);
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openUrl(activity, xmlParser.getVideoClickThrough());
                List<String> urls = new ArrayList<>();
                for (HashMap<String, String> click : xmlParser.getVideoClickTracking() == null
                        ? new ArrayList<HashMap<String, String>>() : xmlParser.getVideoClickTracking()) {
                    for (String value : click.values()) {
                        if (value != null && value.startsWith("http")) {
                            urls.add(value);
                        }
                    }
                }
                access$1300(VpaidLayout.this, urls.toArray(new String[0]));
            }
        });
        addView(overlayView, new LayoutParams(-1, -1));
        if (companion != null && companion.getStaticUrl() != null) {
            WebView companionPage = new WebView(activity);
            companionPage.loadUrl(companion.getStaticUrl());
            companionView = companionPage;
            addView(companionView, new LayoutParams(-1, -2, Gravity.BOTTOM));
        }
        XmlParser.IconParser icon = xmlParser.getIconParser();
        if (icon != null && icon.getStaticUrl() != null) {
            iconView = new ImageView(activity);
            iconView.setVisibility(GONE);
            addView(iconView, new LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
            new VpaidLayout$6(this, icon.getIconClickThrough(), icon, icon.getOffset(), icon.getDuration(),
                    icon.getStaticUrl()).launchNewHttpTask();
        }
        videoView.setOnPreparedListener(player -> {
            videoPlaying = true;
            track("start");
        });
        videoView.setOnCompletionListener(player -> {
            videoPlaying = false;
            enabled = false;
            track("complete");
            handler.post(new VpaidLayout$7(this));
            showEndcard();
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            videoPlaying = false;
            scheduleRefresh(settings.getRefreshTime());
            return true;
        });
        videoView.setVideoURI(media);
        videoView.start();
        if (document.getImpressionUrl() != null) {
            access$1300(this, new String[] {document.getImpressionUrl()});
        }
    }

    private void track(String event) {
        Set<String> urls = xmlParser.getTrackingEventMap() == null ? null : xmlParser.getTrackingEventMap().get(event);
        if (urls != null) {
            access$1300(this, urls.toArray(new String[0]));
        }
    }

    /**
     * The endcard shows the companion's page, with its close control.
     */
    private void showEndcard() {
        EndcardWebView endcard = new EndcardWebView(activity, this);
        addView(endcard, new LayoutParams(-1, -1));
        if (companion != null) {
            String page = companion.getHtmlUrl() != null ? companion.getHtmlUrl()
                    : companion.getIframeUrl() != null ? companion.getIframeUrl() : companion.getStaticUrl();
            endcard.loadUrl(page);
        }
        handler.post(new VpaidLayout$EndcardWebView$9(endcard));
    }

    /**
     * Ends the ad: reports the tracking parameters, removes the close control, and hands back to
     * the banner, which asks again after the given time, or ends the full-page ad.
     */
    void scheduleRefresh(int seconds) {
        enabled = false;
        new VpaidLayout$5(this).launchNewHttpTask();
        handler.post(new VpaidLayout$2(this));
        if (banner != null) {
            banner.closeBanner(this, seconds);
        } else {
            listener.onCloseListener();
            activity.finish();
        }
    }

    void closeEndcard(EndcardWebView endcard, int refreshTime) {
        removeView(endcard);
        scheduleRefresh(refreshTime);
    }

    /**
     * Reads a VAST time, hh:mm:ss with optional fractions of a second, in milliseconds.
     */
    static long parseTime(String time) {
        double seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1000);
    }

    /**
     * Sends tracking URLs.
     */
    static void access$1300(VpaidLayout layout, String[] urls) {
        new Thread(new HttpTask(HttpConfig.getCountryCode(), urls), "vast_tracking").start();
    }

    /**
     * Hides the icon after delay milliseconds.
     */
    static void access$2600(VpaidLayout layout, long delay) {
        layout.handler.postDelayed(new VpaidLayout$8(layout), delay);
    }

    /**
     * The page shown when the video ends. Its script shares, opens links and closes through the
     * "endcard" object.
     */
    static final class EndcardWebView extends WebView {
        final VpaidLayout outer;

        EndcardWebView(Context context, VpaidLayout outer) {
            super(context);
            this.outer = outer;
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(this, "endcard");
        }

        @JavascriptInterface
        public void share(final String subject, final String text) {
            outer.handler.post(() -> new VpaidLayout$EndcardWebView$4(this, subject, text).onReceiveValue(true));
        }

        @JavascriptInterface
        public void open(final String url) {
            outer.handler.post(() -> new VpaidLayout$EndcardWebView$5(this, url).onReceiveValue(true));
        }

        @JavascriptInterface
        public void close() {
            outer.handler.post(new VpaidLayout$EndcardWebView$8(this));
        }

        void onActionFailed() {
            Logger.logWarning("Endcard action failed");
        }

        /**
         * Puts the close control at the top right of the activity's content.
         */
        void addClose() {
            ImageView close = new ImageView(getContext());
            close.setId(439759797);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(view -> close());
            ((FrameLayout) outer.activity.findViewById(16908290)).addView(close,
                    new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }

        /**
         * Tells the page the outcome of its action.
         */
        static void access$1400(EndcardWebView view, String script) {
            view.evaluateJavascript(script, null);
        }
    }
}
