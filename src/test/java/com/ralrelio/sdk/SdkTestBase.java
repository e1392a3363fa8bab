/*
 * Base class for the SDK tests, run under Robolectric. Before each test it starts a fresh
 * AdServerStub and points AdConfig at it, with an app key, a listener and a EULA listener that
 * record each callback by name in events. After each test it stops the server and resets the SDK's
 * static flags so that state does not carry over between tests. The helpers poll the main looper
 * until a condition holds, and drive the consent dialog the SDK shows in AdActivity. They also
 * read private fields, tables and decode methods by reflection.
 */
package com.ralrelio.sdk;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the ad server's stand-in for each test and points the SDK at it, with a listener that
 * records every callback by name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    static final String APP_KEY = "test-app-key";

    /**
     * A fresh server for each test, stopped in stopServer.
     */
    AdServerStub server;
    /**
     * Set by showConsent, then finished and destroyed by click.
     */
    ActivityController<AdActivity> adActivity;
    final List<String> events = new ArrayList<>();

    /**
     * Each callback records a short string; tests check for it with heard, for example
     * "requestFailed 500".
     */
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

    /**
     * record and heard both lock events, so a callback and a check never use the list at the same
     * time.
     */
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
        // Caching and test mode are switched off each time; a test that needs caching turns it on
        // itself.
        AdConfig.setCachingEnabled(false);
        AdConfig.setTestMode(false);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // These static flags outlive a test. Unless they are reset, the next test would find an
        // ad, banner or EULA still marked as showing, or an old Main.
        setStatic(AdActivity.class, "activityShowing", false);
        setStatic(AdActivity.class, "adShowing", false);
        setStatic(AbstractAdView.class, "attachedBanners", 0);
        AdControllerBase.setEulaShowing(false);
        VpaidLayout.enabled = false;
        Main.main = null;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The main looper is idled before each check so posted callbacks run. Between checks the
        // thread sleeps 20 ms so work on other threads can go on. After ten seconds the method
        // returns false, and callers assert on that.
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

    Dialog showConsent(Activity host) throws Exception {
        // The SDK asks for consent by starting AdActivity from the host. Building that activity
        // shows the dialog and raises showingEula.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        adActivity = Robolectric.buildActivity(AdActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(heard("showingEula"));
        return dialog;
    }

    /** Clicks the accept button (-1) or the decline link (-2); AdActivity then finishes. */
    void click(Dialog dialog, int id) {
        // After the click, AdActivity must already be finishing. Its lifecycle is then run down to
        // destroy.
        control(dialog.getWindow().getDecorView(), id).performClick();
        assertTrue(adActivity.get().isFinishing());
        adActivity.pause().stop().destroy();
    }

    /**
     * The dialog's control with the given id, found by walking its views: the accept button is
     * the Button with id -1 (the id views without one also have), the decline link has id -2.
     */
    static View control(View view, int id) {
        // -1 is also the id of views that have none, so an id of -1 only matches a Button. isShown
        // skips hidden views that share the id.
        if (view.getId() == id && view.isShown() && (id != -1 || view instanceof Button)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = control(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts Main as a host app does and gives the user's consent. */
    Main startWithConsent(Activity host) throws Exception {
        Main main = new Main(host);
        // Startup is requested only after consent is accepted, so the method waits for /startup.
        click(showConsent(host), -1);
        assertTrue(waitFor(() -> server.find("/startup") != null));
        // Events from consent and startup are cleared, so the test sees only its own.
        events.clear();
        return main;
    }

    /** What the class's own decode method gives for these arguments, called as the code calls it. */
    static String word(Class<?> type, String decode, int... args) throws Exception {
        // The decode method takes three ints; only the first three arguments are passed to it.
        Method method = type.getDeclaredMethod(decode, int.class, int.class, int.class);
        method.setAccessible(true);
        return (String) method.invoke(null, args[0], args[1], args[2]);
    }

    /** An entry of the class's own table. */
    static int at(Class<?> type, String table, int index) throws Exception {
        Field field = type.getDeclaredField(table);
        field.setAccessible(true);
        // The byte is widened to int with its sign, so entries above 127 come out negative.
        return ((byte[]) field.get(null))[index];
    }

    static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
