package com.ralrelio.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plays a VAST creative's media file.
 */
final class VpaidLayout extends FrameLayout {
    static boolean enabled;
    final Activity activity;
    final Handler handler;
    final XmlParser.Creative xmlParser;
    final XmlParser.AdParamsParser settings;
    final Set<BasicNameValuePair> trackingParams = new HashSet<>();
    final AbstractAdView banner;
    final HandlerAdListener listener;
    final Uri media;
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
            HandlerAdListener listener) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.media = media;
        this.banner = banner;
        this.listener = listener;
        this.xmlParser = (XmlParser.Creative) parser.getCompanionAds().values().iterator().next();
        this.settings = xmlParser.getAdParams();
    }

    void start() {
    }

    void scheduleRefresh(int seconds) {
    }

    void closeEndcard(EndcardWebView endcard, int refreshTime) {
    }

    static long parseTime(String time) {
        return 0L;
    }

    static void access$1300(VpaidLayout layout, String[] urls) {
    }

    static void access$2600(VpaidLayout layout, long delay) {
    }

    static final class EndcardWebView extends WebView {
        final VpaidLayout outer;

        EndcardWebView(Context context, VpaidLayout outer) {
            super(context);
            this.outer = outer;
        }

        void onActionFailed() {
        }

        void addClose() {
        }

        static void access$1400(EndcardWebView view, String script) {
        }
    }
}
