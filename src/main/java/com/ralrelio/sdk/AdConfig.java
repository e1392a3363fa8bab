package com.ralrelio.sdk;

/**
 * The host app's settings. The app sets them before it creates Main or an AdView.
 */
public final class AdConfig {
    /**
     * The lowercase constant names are kept as written, and name() returns them unchanged.
     */
    public enum AdType {
        interstitial, appwall, smartwall, overlay, video, landing_page
    }

    public enum EulaLanguage {
        CHINESE, JAPANESE, KOREAN, FRENCH, ARABIC, SPANISH, PORTUGUESE, GERMAN, ITALIAN, TURKISH,
        RUSSIAN, ENGLISH
    }

    /**
     * These are process-wide statics with no locking, so set them from one thread before the SDK
     * reads them.
     */
    private static AdListener adListener;
    private static EulaListener eulaListener;
    /**
     * ENGLISH unless the app sets another language. placementId starts at 0.
     */
    private static EulaLanguage eulaLanguage = EulaLanguage.ENGLISH;
    private static int placementId;
    private static boolean cachingEnabled;
    private static boolean testMode;
    private static String serverUrl;

    private AdConfig() {
    }

    /**
     * HandlerAdListener reads this each time it delivers an event, unless it was given its own
     * listener. A change therefore applies to events not yet delivered.
     */
    public static AdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static EulaListener getEulaListener() {
        return eulaListener;
    }

    public static void setEulaListener(EulaListener listener) {
        eulaListener = listener;
    }

    public static EulaLanguage getEulaLanguage() {
        return eulaLanguage;
    }

    public static void setEulaLanguage(EulaLanguage language) {
        eulaLanguage = language;
    }

    public static int getPlacementId() {
        return placementId;
    }

    public static void setPlacementId(int id) {
        placementId = id;
    }

    public static boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static void setCachingEnabled(boolean enabled) {
        cachingEnabled = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * An AdViewBase reads this once when it is created, so a change affects only views created
     * afterwards.
     */
    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    /**
     * The key the ad server gave this app; HttpConfig.getAppKey returns it.
     */
    public static void setAppKey(String appKey) {
        HttpConfig.setAppKey(appKey);
    }

    /**
     * The ad server's address, such as http://127.0.0.1:8080. Every endpoint is this address
     * followed by its path.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Stored as given, with no check.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
