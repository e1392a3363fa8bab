/*
 * Wraps each AdListener call in a Runnable posted to the handler, so the host's callbacks run on
 * that handler's thread whichever thread raises them. The listener is chosen when the Runnable
 * runs, not when the event is posted. A listener set in AdConfig in between is therefore the one
 * called.
 */
package com.ralrelio.sdk;

import android.os.Handler;

import java.util.function.Consumer;

/**
 * Hands each event to the AdListener it was given, else to AdConfig's, on its handler's thread.
 * An event with no listener is dropped.
 */
final class HandlerAdListener {
    private final Handler handler;
    private final AdListener adListener;

    HandlerAdListener(Handler handler) {
        this(handler, null);
    }

    HandlerAdListener(Handler handler, AdListener adListener) {
        this.handler = handler;
        this.adListener = adListener;
    }

    private void post(final Consumer<AdListener> event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A listener passed to the constructor always wins; AdConfig's is read afresh each
                // time.
                AdListener listener = adListener != null ? adListener : AdConfig.getAdListener();
                if (listener != null) {
                    event.accept(listener);
                }
            }
        });
    }

    /**
     * Reports through onAdErrorCode only; onAdError is not called.
     */
    void dispatchError(int code, String message) {
        onAdErrorCode(code, message);
    }

    void noAdListener() {
        post(AdListener::noAdAvailable);
    }

    void onAdCached(AdConfig.AdType adType) {
        post(listener -> listener.onAdCached(adType));
    }

    void onAdClickedListener() {
        post(AdListener::onAdClicked);
    }

    void onAdError(String message) {
        post(listener -> listener.onAdError(message));
    }

    void onAdErrorCode(int code, String message) {
        post(listener -> listener.onAdErrorCode(code, message));
    }

    void onAdLoadedListener() {
        post(AdListener::onAdLoaded);
    }

    void onAdLoadingListener() {
        post(AdListener::onAdLoading);
    }

    void onAdRequestFailed(int code, String message) {
        post(listener -> listener.onAdRequestFailed(code, message));
    }

    void onCloseListener() {
        post(AdListener::onAdClosed);
    }

    void onIntegrationError(String message) {
        post(listener -> listener.onIntegrationError(message));
    }
}
