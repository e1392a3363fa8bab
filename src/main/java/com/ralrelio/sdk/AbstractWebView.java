/*
 * Builds a script-enabled WebView for one banner answer, sized in dp, and loads the answer's
 * markup, or its URL when the markup is empty. The ready flag is set by onPageFinished, and
 * shouldOverrideUrlLoading uses it to decide whether a navigation is a tap. Event requests go out
 * through EventRequest, each on a new thread. When its answer returns, EventRequest marks the code
 * in the AdInfo, so later getRequestUrl calls for that code give null. A tap's ClickEvent is
 * posted to the handler, so its view work runs on that handler's thread.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a 360 banner's markup or URL. Once loaded it is ready, shows the banner and requests
 * the impression event; a tap opens the target, requests the click event and hands the answer's event data to
 * the banner.
 */
final class AbstractWebView extends WebView {
    /**
     * Gets the tapped view and its AdInfo's event data. The constructor stores the banner as this
     * handler, so AbstractAdView must implement it.
     */
    interface EventHandler {
        void handleEvent(AbstractWebView view, String eventData);
    }

    final AdInfo adData;
    final EventHandler eventHandler;
    /**
     * Set by onPageFinished and never cleared.
     */
    private boolean ready;

    AbstractWebView(Activity activity, int widthDp, int heightDp, final Handler handler, AdInfo adInfo, AbstractAdView banner) {
        super(activity);
        adData = adInfo;
        eventHandler = banner;
        // Rounds dp to pixels: at density 2.0, 320 by 50 dp gives (int) 640.5 = 640 by (int) 100.5
        // = 100 pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new FrameLayout.LayoutParams((int) (widthDp * density + 0.5F), (int) (heightDp * density + 0.5F)));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ready = true;
                // VISIBLE is inherited from View and is sent only as the message code; the handler
                // decides what it triggers.
                handler.sendEmptyMessage(VISIBLE);
                // onPageFinished can fire on later loads as well, but once a code's answer has
                // been marked, getRequestUrl gives null and nothing is sent again.
                requestEvent(14);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the banner has loaded, a new address is its own redirect, not a tap.
                if (!ready) {
                    // Returning false lets the WebView load the address itself.
                    return false;
                }
                // The address opens in another app, and returning true keeps the banner in this
                // view.
                ActivityLauncher.openUrl(getContext(), url);
                requestEvent(13);
                // The ClickEvent runs later on the handler's thread, after this callback has
                // returned.
                handler.post(new ClickEvent(AbstractWebView.this));
                return true;
            }
        });
        // getAdMarkup uses optString, so a missing "markup" key gives an empty string and the URL
        // branch is taken.
        if (!adInfo.getAdMarkup().isEmpty()) {
            loadDataWithBaseURL(null, adInfo.getAdMarkup(), "text/html", "UTF-8", null);
        } else {
            loadUrl(adInfo.getAdUrl());
        }
    }

    /**
     * Sends nothing when the answer has no URL for the code or the code is already marked. The
     * AdInfo supplies the URL and also marks the code when the answer arrives.
     */
    private void requestEvent(int code) {
        String url = adData.getRequestUrl(code);
        if (url != null) {
            new EventRequest(adData, code, url).launchNewHttpTask();
        }
    }

    boolean isReady() {
        return ready;
    }

    /**
     * Fetches one event URL and, on the callback, logs the body and marks the code in its
     * listener.
     */
    static final class EventRequest
        implements HttpTaskCallback
    {
        final BannerListener listener;
        final int index;
        final String url;

        EventRequest(BannerListener listener, int index, String url)
        {
            this.listener = listener;
            this.index = index;
            this.url = url;
        }

        public final void launchNewHttpTask()
        {
            HttpTask httpTask = new HttpTask(AdControllerBase.context, this.url, this);
            // Each request gets its own thread, so the GET never runs on the caller's thread.
            new Thread(httpTask, "absimp").start();
        }

        public final void onTaskComplete(Object result)
        {
            String data = (String)result;
            Logger.log("Banner Data: " + data);
            // The code is marked even when data is null after a failed GET, so getRequestUrl will
            // not offer it again.
            this.listener.onBannerDataReceived(this.index);
        }
    }

    /**
     * Stops loading, removes an image by a fixed id from the activity's content view, then hands
     * the event data to the banner.
     */
    static final class ClickEvent
        implements Runnable
    {
        final AbstractWebView webView;
        private static final byte[] encodedTag = {67, -99, 75, 106, 11, 5, 6, -12};
        private static int decoderState = 163;

        ClickEvent(AbstractWebView webView)
        {
            this.webView = webView;
        }

        public final void run()
        {
            try
            {
                this.webView.stopLoading();
                // The cast throws if that view is not a FrameLayout, which lands in the catch below.
                FrameLayout content = (FrameLayout)this.webView.getRootView().findViewById(android.R.id.content);
                ImageView loadingImage = (ImageView)content.findViewById(439759797);
                content.removeView(loadingImage);
                // Reached only when the lookup and removal did not throw; on any exception the
                // banner gets no event.
                this.webView.eventHandler.handleEvent(this.webView, this.webView.adData.getEventData());
                return;
            }
            catch (Exception e)
            {
                // Decode the obfuscated log message byte by byte
                int sourceIndex = -1;
                byte[] source = encodedTag;
                sourceIndex += 4;
                int value = 0;
                value += 99;
                int outIndex = -1;
                byte[] decoded = new byte[5];
                int previous = 0;
                byte delta = 0;
                int emitNext;
                if (source == null) {
                    previous = 99;
                    delta = 3;
                    emitNext = 0;
                } else {
                    emitNext = 1;
                }
                while (true) {
                    if (emitNext != 0) {
                        outIndex++;
                        sourceIndex++;
                        decoded[outIndex] = (byte)value;
                        if (outIndex == 4) {
                            // The exception is logged with the message built from encodedTag, and
                            // run ends there.
                            Logger.error(new String(decoded, 0).intern(), e);
                            return;
                        }
                        previous = value;
                        delta = source[sourceIndex];
                        emitNext = 0;
                        continue;
                    }
                    value = previous + delta - 2;
                    emitNext = 1;
                }
            }
        }
    }
}
