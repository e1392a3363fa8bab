package com.ralrelio.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The banner container that AdView fills: its settings and the steps of loading a banner.
 */
public abstract class AdViewBase extends FrameLayout {
    /**
     * Run when a new banner's animation ends, to remove the banners it replaced.
     */
    interface Callback {
        void run();
    }

    interface Listener {
        void onRemoveViews();
    }

    AdListener adListener;
    String bannerType;
    /**
     * Read once at construction. BannerRequest uses it to add sdk_test=1.
     */
    final boolean isTestMode = AdConfig.isTestMode();

    AdViewBase(Context context) {
        super(context);
    }

    AdViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A fade out over 700 ms for the banner that goes, a fade in over 1200 ms for the one that
     * comes.
     */
    final Animation createAnimation(boolean fadeOut) {
        // The animation does not fill after, so a faded-out view returns to full alpha when it
        // ends unless it has been removed.
        AlphaAnimation animation = fadeOut ? new AlphaAnimation(1.0F, 0.0F) : new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(fadeOut ? 700L : 1200L);
        return animation;
    }

    protected abstract void init() throws Exception;

    public abstract void loadAd();

    public abstract void stopAd();

    protected abstract void getAd();

    protected abstract void parseAd(JSONObject json, String bannerType);

    protected abstract void loadBannerAd();

    protected abstract void loadRichMediaAd();

    protected abstract void updateTimer();

    protected abstract void resizeBanner(String bannerType, int width, int height);

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();
}
