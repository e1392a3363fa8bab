package com.ralrelio.sdk;

/**
 * The host app's ad callbacks. HandlerAdListener calls them on its handler's thread.
 */
public interface AdListener {
    void onAdShowing();

    void onAdError(String message);

    void onAdErrorCode(int code, String message);

    /**
     * HandlerAdListener.dispatchError reaches onAdErrorCode, not this method.
     */
    void onAdRequestFailed(int code, String message);

    void onIntegrationError(String message);

    void onAdCached(AdConfig.AdType adType);

    void onAdClicked();

    void onAdLoaded();

    void onAdLoading();

    void onAdClosed();

    /**
     * Reached through HandlerAdListener.noAdListener.
     */
    void noAdAvailable();
}
