/*
 * Tests full-page ads: appwall requests, their answers, the AdActivity that shows them, and
 * caching. The server's answer keys and the appwall path are computed by calling each SDK class's
 * own decode methods through word and at, so they match what the SDK reads. showFullPage takes the
 * started AdActivity, builds it and finishes its page load by hand. withServer points the answer's
 * impression URLs at the test server.
 */
package com.ralrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FullPageTest extends SdkTestBase {
    static final Class<?> REQUEST = Main.FullPageRequest.class;

    /** The path on the ad server of the appwall request that Main.FullPageRequest sends. */
    static String appwallPath() throws Exception {
        // The decoded text is Base64 text of a URL. getFile keeps its path and query, which is
        // what the server records as the request path.
        String encoded = word(REQUEST, "decodeString", 36 | 0x9a, -at(REQUEST, "encodedBytes", 151), -at(REQUEST, "encodedBytes", 21));
        return new URL(HttpConfig.decodeBase64(encoded)).getFile();
    }

    /** An answer as Main.FullPageRequest, Main.parseAdJson and AppWallDialog.loadAd read it, with their keys. */
    static JSONObject answer(int status, String adType) throws Exception {
        Class<?> wall = AppWallDialog.class;
        JSONObject answer = new JSONObject();
        // Each key comes from the decode method of the class that reads it, with the same
        // arguments that class uses. The values are status, "Success", "1", the ad type and the
        // wall's URLs.
        answer.put(word(REQUEST, "decodeString", 0xc3, 0x42, at(REQUEST, "encodedBytes", 339)), status);
        answer.put(word(REQUEST, "decodeString", at(REQUEST, "encodedBytes", 339), at(REQUEST, "encodedBytes", 339) | 0x41,
                at(REQUEST, "encodedBytes", 248)), "Success");
        answer.put(word(REQUEST, "decodeString", at(REQUEST, "encodedBytes", 20), at(REQUEST, "encodedBytes", 13) - 1,
                -at(REQUEST, "encodedBytes", 21)), "1");
        answer.put(word(Main.class, "decode", at(Main.class, "STRING_DATA", 71), 350, at(Main.class, "STRING_DATA", 1019)), status);
        answer.put(word(Main.class, "decode", at(Main.class, "STRING_DATA", 37) - 1, 793, at(Main.class, "STRING_DATA", 1019)), adType);
        answer.put(word(wall, "decodeString", at(wall, "encodedStrings", 22), 112, 34), status);
        answer.put(word(wall, "decodeString", at(wall, "encodedStrings", 77), 320, 33), word(wall, "decodeString", 34, 148, 33));
        answer.put(word(wall, "decodeString", at(wall, "encodedStrings", 83), 154, -at(wall, "encodedStrings", 58)), "http://127.0.0.1:1/wall");
        // "IMPRESSIONS" and "IMPRESSION" are replaced by withServer. Because "IMPRESSIONS"
        // contains "IMPRESSION", it becomes the server URL plus "/impressionS", the path the first
        // test waits for.
        answer.put(word(wall, "decodeString", at(wall, "encodedStrings", 26), 289, 30), new JSONArray().put("IMPRESSIONS"));
        answer.put(word(wall, "decodeString", at(wall, "encodedStrings", 26), 352, 34), "IMPRESSION");
        return answer;
    }

    static String appwallType() throws Exception {
        return word(Main.class, "decode", at(Main.class, "STRING_DATA", 88) - 1, 349, at(Main.class, "STRING_DATA", 850));
    }

    /** Waits for the full-page ad's AdActivity, starts it and loads its page. */
    void showFullPage(Activity host) throws Exception {
        // The intent must be an appwall start; building AdActivity from it marks an ad as showing.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(AppWallDialog.isAppWallStart(started));
        adActivity = Robolectric.buildActivity(AdActivity.class, started).setup();
        assertTrue(AdActivity.isAdShowing());
        WebView page = webView(adActivity.get().dialog.getWindow().getDecorView());
        // Robolectric does not finish page loads by itself, so onPageFinished is called with the
        // last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView found, or null when there is none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    String withServer(String body) {
        return body.replace("IMPRESSION", server.url() + "/impression");
    }

    @Test
    public void anAppwallAnswerShowsInAdActivityAndSendsItsImpression() throws Exception {
        Activity host = hostActivity();
        Main main = startWithConsent(host);
        // answer(200, appwallType()) is an answer the SDK treats as a successful appwall.
        server.answer(appwallPath(), withServer(answer(200, appwallType()).toString()));
        main.startInterstitialAd(AdConfig.AdType.appwall);
        showFullPage(host);

        assertTrue(adActivity.get().dialog.isShowing());
        assertTrue(waitFor(() -> heard("showing") && server.find("/impressionS") != null
                && server.requests().stream().anyMatch(r -> r.path.equals("/impression"))));
        String path = appwallPath();
        assertTrue(server.find(path).body.contains("app_key=" + APP_KEY));

        // A second call within the cooldown is refused without a request.
        main.startInterstitialAd(AdConfig.AdType.appwall);
        assertTrue(waitFor(() -> heard("integrationError")));
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals(path)).count());
    }

    @Test
    public void aFailedAnswerReachesTheListener() throws Exception {
        Main main = startWithConsent(hostActivity());
        // A status of 500 in the answer reaches onAdRequestFailed with that code.
        server.answer(appwallPath(), answer(500, appwallType()).toString());
        main.startInterstitialAd(AdConfig.AdType.appwall);
        assertTrue(waitFor(() -> heard("requestFailed 500")));
    }

    @Test
    public void anUnknownAdTypeGivesNoAd() throws Exception {
        Activity host = hostActivity();
        Main main = startWithConsent(host);
        // An ad type the SDK does not know gives noAdAvailable, and no activity is started.
        server.answer(appwallPath(), answer(200, "no-such-type").toString());
        main.startInterstitialAd(AdConfig.AdType.appwall);
        assertTrue(waitFor(() -> heard("noAd")));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aCachedAnswerIsSavedAndShownLater() throws Exception {
        Activity host = hostActivity();
        Main main = startWithConsent(host);
        // Caching is switched on after consent, because startServer turns it off.
        AdConfig.setCachingEnabled(true);
        server.answer(appwallPath(), withServer(answer(200, appwallType()).toString()));
        main.startInterstitialAd(AdConfig.AdType.appwall);
        // With caching on, the answer is stored and reported through onAdCached instead of being
        // shown. showCachedAd then starts AdActivity from the stored answer.
        assertTrue(waitFor(() -> heard("cached appwall")));
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        main.showCachedAd(AdConfig.AdType.appwall);
        showFullPage(host);
        assertTrue(waitFor(() -> heard("showing")));
    }

    @Test
    public void showCachedAdThrowsOnAnEmptyCache() throws Exception {
        Main main = startWithConsent(hostActivity());
        try {
            // Nothing was cached for overlay, so showCachedAd throws and no onAdShowing is raised.
            main.showCachedAd(AdConfig.AdType.overlay);
            fail();
        } catch (Exception expected) {
            assertFalse(heard("showing"));
        }
    }
}
