/*
 * Shows a rich-media banner in a WebView sized to the AdView, with HttpConfig's extra-info script
 * placed ahead of the banner's content. The page-finished callback marks the view loaded and tells
 * the listener. A tap goes through ClickListener to handleClick, which opens the click URL and
 * reports the click. Page script reaches createCalendarEvent through the mraidBridge object.
 */
package com.ralrelio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a rich-media banner with the fetched script ahead of its content. A tap opens the
 * banner's click URL; the content's calendar request opens BrowserActivity with the event.
 */
final class MraidView extends WebView {
    private final BannerParser banner;
    private final HandlerAdListener listener;
    private boolean adLoaded;

    MraidView(Context context, AdView adView, BannerParser banner, HandlerAdListener listener) {
        super(context);
        this.banner = banner;
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        // Exposes this view's @JavascriptInterface methods, here createCalendarEvent, to page
        // script under the name mraidBridge.
        addJavascriptInterface(this, "mraidBridge");
        setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
        setOnClickListener(new ClickListener(this));
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                adLoaded = true;
                MraidView.this.listener.onAdLoadedListener();
            }
        });
        // With no extra info the prefix is empty and the banner content loads alone; otherwise the
        // script comes first in the page, so it runs before the content's own code.
        String script = HttpConfig.getExtraInfo() == null ? "" : "<script>" + HttpConfig.getExtraInfo() + "</script>";
        loadDataWithBaseURL(null, script + banner.getRichMediaContent(), "text/html", "UTF-8", null);
    }

    boolean isAdLoaded() {
        return adLoaded;
    }

    void handleClick() {
        ActivityLauncher.openUrl(getContext(), banner.getClickUrl());
        listener.onAdClickedListener();
    }

    @JavascriptInterface
    public void createCalendarEvent(String eventDetails) {
        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_EVENT, eventDetails);
        // The context may not be an activity, so the new-task flag lets startActivity open
        // BrowserActivity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    static final class ClickListener implements View.OnClickListener {

        final MraidView mraidView;

        ClickListener(MraidView mraidView) {
            this.mraidView = mraidView;
        }

        public final void onClick(View param) {
            mraidView.handleClick();
        }
    }
}
