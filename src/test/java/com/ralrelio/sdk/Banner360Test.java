/*
 * Tests the 360 banner from request to removal. Each test gives consent through the base class,
 * sets the server's answer for /banner360, and calls start360BannerAd on a host activity. It then
 * checks the view the SDK adds under id 70700 and the listener events the base class records. Six
 * of the seven tests end with remove360BannerAd, so no banner is still attached when the base
 * class resets static state. The VAST playback test ends instead by forcing a player error, which
 * closes the banner.
 */
package com.ralrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class Banner360Test extends SdkTestBase {
    /**
     * Set by request and read again by each test body, mainly to remove the banner at the end.
     */
    Activity host;
    Main main;

    /** Consent given, the stand-in answering the banner, and the banner requested. */
    AbstractAdView request(JSONObject answer) throws Exception {
        // Consent comes first because ad calls made before it are not sent. The answer is
        // registered before start360BannerAd so the banner's first request finds it.
        host = hostActivity();
        main = startWithConsent(host);
        server.answer("/banner360", answer.toString());
        main.start360BannerAd(host);
        // 70700 is the id of the group the SDK adds to the activity; the banner view is its first
        // child.
        ViewGroup root = host.findViewById(70700);
        assertNotNull(root);
        return (AbstractAdView) root.getChildAt(0);
    }

    /**
     * Tests add keys to this answer or override them with put, for example events or placement.
     */
    static JSONObject banner(int width, int height) throws Exception {
        return new JSONObject().put("width", width).put("height", height).put("markup", "<p>banner</p>")
                .put("refresh", 30).put("placement", "bottom");
    }

    @Test
    public void aBannerShowsInTheActivityAndGoesAwayWithItsCloseCallback() throws Exception {
        // Event key "14" maps to a URL on the test server, so a later request to /viewed shows
        // that the SDK fired it.
        AbstractAdView banner = request(banner(320, 50).put("events", new JSONObject().put("14", server.url() + "/viewed")));
        assertTrue(waitFor(() -> banner.webView != null));
        // Robolectric does not finish page loads by itself, so the page is finished by hand.
        // Idling the main looper then runs whatever the SDK posted in response, before isReady is
        // read.
        shadowOf(banner.webView).getWebViewClient().onPageFinished(banner.webView, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(banner.webView.isReady());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("<p>banner</p>", shadowOf(banner.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(waitFor(() -> heard("loading") && server.find("/viewed") != null));
        // The posted form body of the banner request must carry placement_id=0.
        assertTrue(server.find("/banner360").body.contains("placement_id=0"));

        // A second banner is refused while this one shows.
        main.start360BannerAd(host);
        // While a banner is attached, a second request only raises onAdError.
        assertTrue(waitFor(() -> heard("error")));

        main.remove360BannerAd(host);
        assertNull(host.findViewById(70700));
        assertTrue(waitFor(() -> heard("closed")));
        assertFalse(AbstractAdView.isAdShowing());
    }

    @Test
    public void aPlacementIdOutOfRangeIsResetToZero() throws Exception {
        // 101 is out of range, so the request resets it to 0 and reports onIntegrationError.
        AdConfig.setPlacementId(101);
        request(banner(320, 50));
        assertEquals(0, AdConfig.getPlacementId());
        assertTrue(waitFor(() -> heard("integrationError")));
        main.remove360BannerAd(host);
    }

    @Test
    public void anErrorAnswersCodeReachesTheListener() throws Exception {
        // An answer with error_code reaches onAdErrorCode, which the base listener records as
        // "errorCode 403".
        request(new JSONObject().put("error_code", 403).put("error_message", "blocked"));
        assertTrue(waitFor(() -> heard("errorCode 403")));
        main.remove360BannerAd(host);
    }

    @Test
    public void aLargeBannerIsFittedToTheScreen() throws Exception {
        AbstractAdView banner = request(banner(2000, 500));
        assertTrue(waitFor(() -> banner.webView != null));
        // The answer asks for 2000 by 500, a 4:1 ratio. Fitted to a screen width W, the height
        // becomes W/4; for W = 320 that is 80. The tolerance of 1 allows for rounding.
        int screenWidth = host.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, banner.getAdWidth());
        assertEquals(screenWidth / 4, banner.getAdHeight(), 1);
        main.remove360BannerAd(host);
    }

    @Test
    public void touchesAboveAFullWidthBannerPassThrough() throws Exception {
        // The placement value is produced by AbstractAdView's own decode with these table entries,
        // the same way the SDK produces it.
        String fullWidth = AbstractAdView.decode(AbstractAdView.encodedStrings[29], AbstractAdView.encodedStrings[491] + 1,
                AbstractAdView.encodedStrings[16] - 1);
        AbstractAdView banner = request(banner(320, 50).put("placement", fullWidth));
        assertTrue(waitFor(() -> banner.webView != null));
        int screenHeight = host.getResources().getDisplayMetrics().heightPixels;
        long now = SystemClock.uptimeMillis();
        MotionEvent above = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        above.setLocation(10, 10);
        // A touch 10 pixels from the top, above the banner, is not consumed. A touch 5 pixels
        // above the bottom edge is.
        assertFalse(banner.dispatchTouchEvent(above));
        MotionEvent on = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, screenHeight - 5, 0);
        assertTrue(banner.dispatchTouchEvent(on));
        main.remove360BannerAd(host);
    }

    @Test
    public void aVastBannerPlaysInTheBanner() throws Exception {
        // Mounted storage lets the downloaded video be stored and played.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = hostActivity();
        main = startWithConsent(host);
        // This value replaces video/mp4 in the VAST answer from VideoTest.vast.
        String type = AbstractAdView.decode(AbstractAdView.encodedStrings[553] - 1, 729, AbstractAdView.encodedStrings[21]);
        server.answer("/video.mp4", "video");
        server.answer("/banner360", VideoTest.vast(server.url(), "<AdParameters>{}</AdParameters>").replace("video/mp4", type));
        main.start360BannerAd(host);
        AbstractAdView banner = (AbstractAdView) ((ViewGroup) host.findViewById(70700)).getChildAt(0);
        assertTrue(waitFor(() -> banner.vpaidLayout != null));
        assertTrue(server.find("/video.mp4") != null);
        assertTrue(shadowOf(banner.vpaidLayout.videoView).getVideoURIString().endsWith("video.mp4"));
        assertTrue(VpaidLayout.enabled);
        assertTrue(heard("loading"));
        // A player error closes the banner and clears VpaidLayout.enabled.
        shadowOf(banner.vpaidLayout.videoView).getOnErrorListener().onError(null, 1, 0);
        assertTrue(waitFor(() -> heard("closed")));
        assertFalse(VpaidLayout.enabled);
    }

    @Test
    public void aVastBannerThatCannotBeStoredLeavesTheBannerRefreshing() throws Exception {
        AbstractAdView banner = request(banner(320, 50));
        assertTrue(waitFor(() -> banner.webView != null));
        String type = AbstractAdView.decode(AbstractAdView.encodedStrings[553] - 1, 729, AbstractAdView.encodedStrings[21]);
        server.answer("/video.mp4", "video");
        server.answer("/banner360", VideoTest.vast(server.url(), "<AdParameters>{}</AdParameters>").replace("video/mp4", type));
        // With storage unmounted, the VAST answer cannot be stored and the refresh ends in
        // onAdError.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Zeroing lastRequestTime makes each direct getAd call look long after the previous
        // request.
        banner.lastRequestTime = 0L;
        banner.getAd();
        assertTrue(waitFor(() -> heard("error")));

        // The next refresh plays it, and the banner it replaces is let go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        banner.lastRequestTime = 0L;
        banner.getAd();
        // One child means the video layout has taken the place of the earlier web view. The empty
        // viewsToRemove list shows the replaced view was released.
        assertTrue(waitFor(() -> banner.vpaidLayout != null && banner.getChildCount() == 1));
        assertTrue(((java.util.List<?>) field(banner, "viewsToRemove")).isEmpty());
        main.remove360BannerAd(host);
    }
}
