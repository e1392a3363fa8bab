package com.ralrelio.sdk;

/**
 * A banner answer as the banner views read it, with the event URLs that they request.
 */
interface BannerListener {
    int getAdType();

    String getAdContent();

    String getAdFormat();

    String getAdTag();

    String getCreativeId();

    String getServerUrl();

    String getPrimaryTrackingId();

    String getSecondaryTrackingId();

    String getClickAction();

    String getClickUrl();

    String getActionTarget();

    String getActionText();

    boolean isDirectLink();

    boolean isErrorReportEnabled();

    /**
     * The URL to request for an event code, or null when there is none or it was requested.
     */
    String getRequestUrl(int code);

    /**
     * After this, getRequestUrl returns null for the code.
     */
    void markRequested(int code);

    String[] getImpressionTrackingUrls();

    void setImpressionTrackingUrls(String[] urls);

    String[] getClickTrackingUrls();

    void setClickTrackingUrls(String[] urls);

    /**
     * BannerParser treats this exactly as markRequested.
     */
    void onBannerDataReceived(int code);
}
