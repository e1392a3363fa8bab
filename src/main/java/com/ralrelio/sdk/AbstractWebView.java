package com.ralrelio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a 360 banner's markup or URL. Once loaded it is ready, shows the banner and requests
 * the impression event; a tap opens the target, requests the click event and hands the answer's event data to
 * the banner.
 */
final class AbstractWebView extends WebView {
    interface EventHandler {
        void handleEvent(AbstractWebView view, String eventData);
    }

    final AdInfo adData;
    final EventHandler eventHandler;
    private boolean ready;

    AbstractWebView(Activity activity, int widthDp, int heightDp, final Handler handler, AdInfo adInfo, AbstractAdView banner) {
        super(activity);
        adData = adInfo;
        eventHandler = banner;
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new FrameLayout.LayoutParams((int) (widthDp * density + 0.5F), (int) (heightDp * density + 0.5F)));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ready = true;
                handler.sendEmptyMessage(VISIBLE);
                requestEvent(14);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the banner has loaded, a new address is its own redirect, not a tap.
                if (!ready) {
                    return false;
                }
                ActivityLauncher.openUrl(getContext(), url);
                requestEvent(13);
                handler.post(new AbstractWebView$12(AbstractWebView.this));
                return true;
            }
        });
        if (!adInfo.getAdMarkup().isEmpty()) {
            loadDataWithBaseURL(null, adInfo.getAdMarkup(), "text/html", "UTF-8", null);
        } else {
            loadUrl(adInfo.getAdUrl());
        }
    }

    private void requestEvent(int code) {
        String url = adData.getRequestUrl(code);
        if (url != null) {
            new AbstractWebView$10(adData, code, url).launchNewHttpTask();
        }
    }

    boolean isReady() {
        return ready;
    }
}
