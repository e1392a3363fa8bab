/*
 * Robolectric tests drive AdView against the test server that SdkTestBase provides, which answers
 * configured paths and records every request. Each test gets a host activity, starts the SDK with
 * consent, answers "/banner" with a JSON banner and waits until AdView adds a banner view as a
 * child. Robolectric web views do not load pages, so the tests call the WebViewClient callbacks by
 * hand to simulate finished loads, errors and link navigation. Assertions check listener events
 * through heard, server requests, started intents and named fields of AdView. Tests that leave a
 * banner running end with stopAd.
 */
package com.ralrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdViewTest extends SdkTestBase {
    /** A host app's AdView, started after consent, with the banner the stand-in answers. */
    AdView loadBanner(Activity host, JSONObject banner) throws Exception {
        // Consent is given before the AdView exists, so loadAd runs with the SDK already started.
        startWithConsent(host);
        server.answer("/banner", banner.toString());
        AdView adView = new AdView(host);
        host.setContentView(adView);
        adView.loadAd();
        return adView;
    }

    /**
     * Builds a 320x50 image banner whose URLs all point at the test server. Event "13" gives the
     * redirect URL that a tap is wrapped in, and event "14" is the URL fetched once the banner has
     * loaded. The later tests change single keys such as "ad_type" or "refresh" on this object.
     */
    static JSONObject imageBanner(String server) throws Exception {
        return new JSONObject().put("banner_type", "banner").put("ad_type", 1).put("width", 320).put("height", 50)
                .put("image_url", server + "/image.png").put("content", "<img src='" + server + "/image.png'>")
                .put("refresh", 60).put("impression_urls", new JSONArray().put(server + "/impression"))
                .put("click_urls", new JSONArray().put(server + "/click"))
                .put("events", new JSONObject().put("13", server + "/redirect").put("14", server + "/viewed"));
    }

    /**
     * Returns the first child of the given type, or null when there is none. A refresh can leave
     * more than one banner as children for a while, and only the first match is returned.
     */
    static <T extends View> T child(AdView adView, Class<T> type) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (type.isInstance(adView.getChildAt(i))) {
                return type.cast(adView.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void aBannerShowsLoadsAndOpensItsTargetOnATap() throws Exception {
        Activity host = hostActivity();
        AdView adView = loadBanner(host, imageBanner(server.url()));
        assertTrue(waitFor(() -> child(adView, ImageBanner.class) != null));
        ImageBanner banner = child(adView, ImageBanner.class);
        // The page never loads under Robolectric, so onPageFinished is called directly to mark the
        // banner loaded.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
        assertTrue(banner.isAdLoaded());
        assertTrue(waitFor(() -> heard("loaded") && server.find("/impression") != null && server.find("/viewed") != null));
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The refresh interval is the banner JSON's "refresh" value, 60.
        assertEquals(60, field(adView, "adRefreshTime"));

        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN comes first so that the next navigation counts as a user tap. Compare
        // the last test, where a load two seconds after the tap opens nothing.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://advertiser.test/offer");
        Intent opened = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith(server.url() + "/redirect"));
        assertTrue(opened.getDataString().endsWith("http%3A%2F%2Fadvertiser.test%2Foffer"));
        assertTrue(waitFor(() -> heard("clicked") && server.find("/click") != null));

        adView.stopAd();
        // Runs the main-thread work queued by stopAd before visibility and the closed event are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, adView.getVisibility());
        assertTrue(heard("closed"));
    }

    @Test
    public void resizeBannerFitsALargeBannerToTheScreen() throws Exception {
        Activity host = hostActivity();
        AdView adView = new AdView(host);
        int screenWidth = host.getResources().getDisplayMetrics().widthPixels;
        // A 2000x500 banner is scaled down to the screen width and keeps its 4:1 ratio. On a
        // 1080-pixel screen that gives 1080x270, and the check allows 1 pixel of rounding.
        adView.resizeBanner("banner", 2000, 500);
        assertEquals(screenWidth, adView.getAdWidth());
        assertEquals(screenWidth / 4, adView.getAdHeight(), 1);
        // A banner smaller than 320 dp gets the standard width of 320 dp in pixels, rounded to the
        // nearest pixel. For example, density 2.0 gives 640.
        adView.resizeBanner("banner", 10, 10);
        float density = host.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density + 0.5F), adView.getAdWidth());
    }

    @Test
    public void richMediaFetchesItsScriptFirstAndOpensCalendarEvents() throws Exception {
        Activity host = hostActivity();
        server.answer("/script", "window.bridgeReady = true;");
        JSONObject rich = imageBanner(server.url()).put("ad_type", 0).put("script_required", true)
                .put("banner_type", word(AdView.class, "decryptString", 750, at(AdView.class, "encodedStrings", 96),
                        at(AdView.class, "encodedStrings", 48)))
                .put("rich_content", "<div>rich</div>").put("click_url", server.url() + "/landing");
        HttpConfig.setExtraInfo(null);
        AdView adView = loadBanner(host, rich);
        assertTrue(waitFor(() -> child(adView, MraidView.class) != null));
        MraidView mraid = child(adView, MraidView.class);
        // With "script_required" set, the "/script" body is fetched and inlined into the loaded
        // page next to the rich content.
        assertTrue(server.find("/script") != null);
        assertTrue(shadowOf(mraid).getLastLoadDataWithBaseURL().data.contains("window.bridgeReady = true;"));
        assertTrue(shadowOf(mraid).getLastLoadDataWithBaseURL().data.contains("<div>rich</div>"));
        shadowOf(mraid).getWebViewClient().onPageFinished(mraid, null);
        assertTrue(mraid.isAdLoaded());

        // A click opens the banner's "click_url".
        mraid.performClick();
        assertEquals(server.url() + "/landing", shadowOf(host.getApplication()).getNextStartedActivity().getDataString());

        Class<?> event = CalendarEvent.class;
        String pattern = word(event, "decode", at(event, "encoded", 6), at(event, "encoded", 6) | 0x74, at(event, "encoded", 42));
        // The start and end are formatted with the same pattern and zone that CalendarEvent reads.
        // Date(86400000L) is exactly one day after the epoch, and the end is one hour later.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(word(event, "decode", 0xED & 0x36, (0xED & 0x36) | 0x93, at(event, "encoded", 4))));
        String summaryKey = word(event, "decode", -at(event, "encoded", 41), at(event, "encoded", 179), at(event, "encoded", 56));
        String locationKey = word(event, "decode", at(event, "encoded", 15), 245, at(event, "encoded", 15));
        Class<?> rule = CalendarEvent.Recurrence.class;
        JSONObject recurrence = new JSONObject().put(word(rule, "decode", 254 & 0x395, at(rule, "encoded", 11),
                at(rule, "encoded", 55)), new JSONArray().put(3).put(4));
        JSONObject details = new JSONObject().put(summaryKey, "Launch party").put(locationKey, "Hall 7")
                .put(word(event, "decode", at(event, "encoded", 9), 0xED & 0x383, at(event, "encoded", 36)), recurrence.toString())
                .put(word(event, "decode", at(event, "encoded", 15), 120, at(event, "encoded", 43)), format.format(new Date(86400000L)))
                .put(word(event, "decode", -at(event, "encoded", 245), 48, at(event, "encoded", 4)), format.format(new Date(90000000L)));
        mraid.createCalendarEvent(details.toString());
        Intent browser = shadowOf(host.getApplication()).getNextStartedActivity();
        // The calendar event is not opened directly; it goes through BrowserActivity.
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());

        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved to UTC+14 while BrowserActivity builds the calendar intent, so
        // any local-time shift would change the start time checked below. The finally block
        // restores the zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        ActivityController<BrowserActivity> controller;
        try {
            controller = Robolectric.buildActivity(BrowserActivity.class, browser).setup();
        } finally {
            TimeZone.setDefault(zone);
        }
        // BrowserActivity starts the calendar insert for a result.
        Intent calendar = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("Hall 7", calendar.getStringExtra(word(event, "decode", at(event, "encoded", 27),
                at(event, "encoded", 179) - 1, at(event, "encoded", 43))));
        assertEquals("Launch party", calendar.getStringExtra(word(event, "decode", at(event, "encoded", 55),
                at(event, "encoded", 21) + 1, at(event, "encoded", 166))));
        // The start is the given moment whatever the device's zone, and the month list is its numbers.
        assertEquals(86400000L, calendar.getLongExtra(word(event, "decode", at(event, "encoded", 240), 0xED & 0x3b6,
                at(event, "encoded", 155)), 0L));
        assertTrue(calendar.getStringExtra(word(event, "decode", at(event, "encoded", 9), 0xED - 5, at(event, "encoded", 43)))
                .contains("3" + word(rule, "decode", 97, 77, at(rule, "encoded", 159) - 1) + "4"));
        // Returning RESULT_OK to BrowserActivity makes it finish.
        shadowOf(controller.get()).receiveResult(calendar, Activity.RESULT_OK, null);
        assertTrue(controller.get().isFinishing());
        adView.stopAd();
    }

    @Test
    public void eachTickOfAOneSecondRefreshFetchesAndTheReplacedBannersGo() throws Exception {
        Activity host = hostActivity();
        AdView adView = loadBanner(host, imageBanner(server.url()).put("refresh", 1));
        assertTrue(waitFor(() -> child(adView, ImageBanner.class) != null));
        ImageBanner first = child(adView, ImageBanner.class);
        // Banner requests made before this point are counted so that only the refresh fetches are
        // compared.
        long before = server.requests().stream().filter(r -> r.path.equals("/banner")).count();
        long end = System.currentTimeMillis() + 3500L;
        // waitFor is used only as a 3.5-second wait here; its result is ignored.
        waitFor(() -> System.currentTimeMillis() > end);
        // A 1-second refresh over 3.5 seconds should make at least three more "/banner" fetches.
        assertTrue(server.requests().stream().filter(r -> r.path.equals("/banner")).count() - before >= 3);

        // The newest banner is the last child. Ending its animation removes and destroys the
        // earlier banners and empties oldViews.
        ImageBanner last = (ImageBanner) adView.getChildAt(adView.getChildCount() - 1);
        last.onAnimationEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adView.getChildCount() == 1 && shadowOf(first).wasDestroyCalled());
        assertTrue(((List<?>) field(adView, "oldViews")).isEmpty());
        adView.stopAd();
    }

    @Test
    public void aFailedPageIsAnErrorAndALaterLoadNoClick() throws Exception {
        Activity host = hostActivity();
        AdView adView = loadBanner(host, imageBanner(server.url()));
        assertTrue(waitFor(() -> child(adView, ImageBanner.class) != null));
        ImageBanner banner = child(adView, ImageBanner.class);
        WebViewClient client = shadowOf(banner).getWebViewClient();
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Advancing the clock two seconds makes the tap too old to count, so the resource load
        // that follows opens no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        client.onLoadResource(banner, server.url() + "/pixel.png");
        assertNull(shadowOf(host.getApplication()).getNextStartedActivity());

        // Error -2 followed by onPageFinished must report an error and must not mark the banner
        // loaded.
        client.onReceivedError(banner, -2, "offline", "about:blank");
        client.onPageFinished(banner, "about:blank");
        assertTrue(waitFor(() -> heard("error")));
        assertFalse(heard("loaded") || banner.isAdLoaded());

        // A URL banner without its URL is an error too.
        events.clear();
        // "ad_type" 4 with empty "content" must also end in an error event.
        server.answer("/banner", imageBanner(server.url()).put("ad_type", 4).put("content", "").toString());
        // Clearing the last fetch time lets the getAd call that follows fetch again at once,
        // whatever gap is kept between fetches.
        adView.lastAdfetchedTime = 0L;
        adView.getAd();
        assertTrue(waitFor(() -> heard("error")));
        adView.stopAd();
    }
}
