package com.ralrelio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the ad server's stand-in for each test and points the SDK at it, with a listener that
 * records every callback by name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    static final String APP_KEY = "test-app-key";

    AdServerStub server;
    final List<String> events = new ArrayList<>();

    final AdListener adListener = new AdListener() {
        public void onAdShowing() { record("showing"); }
        public void onAdError(String message) { record("error"); }
        public void onAdErrorCode(int code, String message) { record("errorCode " + code); }
        public void onAdRequestFailed(int code, String message) { record("requestFailed " + code); }
        public void onIntegrationError(String message) { record("integrationError"); }
        public void onAdCached(AdConfig.AdType adType) { record("cached " + adType); }
        public void onAdClicked() { record("clicked"); }
        public void onAdLoaded() { record("loaded"); }
        public void onAdLoading() { record("loading"); }
        public void onAdClosed() { record("closed"); }
        public void noAdAvailable() { record("noAd"); }
    };

    final EulaListener eulaListener = new EulaListener() {
        public void showingEula() { record("showingEula"); }
        public void optinResult(boolean optIn) { record("optin " + optIn); }
    };

    void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    boolean heard(String event) {
        synchronized (events) {
            return events.contains(event);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new AdServerStub(0);
        AdConfig.setServerUrl(server.url());
        AdConfig.setAppKey(APP_KEY);
        AdConfig.setAdListener(adListener);
        AdConfig.setEulaListener(eulaListener);
        AdConfig.setCachingEnabled(false);
        AdConfig.setTestMode(false);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        setStatic(AdActivity.class, "activityShowing", false);
        setStatic(AdActivity.class, "adShowing", false);
        AdControllerBase.setEulaShowing(false);
        Main.main = null;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20L);
        }
        return false;
    }

    static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
