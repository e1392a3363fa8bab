/*
 * Tests the video interstitial path end to end under Robolectric, against the inherited test
 * server, which answers /vast with a document built by vast(). Main requests the ad and starts an
 * AdActivity. play() builds that activity and returns its VpaidLayout. Tests then call the
 * VideoView's listeners and advance the main looper's clock to check the endcard, closing,
 * tracking requests, error codes, caching and icon timing. The last test feeds documents straight
 * to XmlParser to check which elements it skips. The server, adActivity, waitFor and heard are
 * inherited from SdkTestBase.
 */
package com.ralrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.StringReader;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoTest extends SdkTestBase {
    /** A VAST 3.0 inline ad with one linear creative and the given icon element, served at at. */
    static String vast(String at, String icons) {
        // at prefixes the impression, start, complete and media URLs, so each tracking hit reaches
        // the test server under /impression, /start or /complete. icons goes inside Linear after
        // MediaFiles; an empty string leaves the creative without icons.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem version=\"1\">stand-in</AdSystem>"
                + "<AdTitle>Video</AdTitle><Impression>" + at + "/impression</Impression>"
                + "<Creatives><Creative id=\"c1\"><Linear><Duration>00:00:15</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">" + at + "/start</Tracking>"
                + "<Tracking event=\"complete\">" + at + "/complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://advertiser.test/</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + at + "/video.mp4</MediaFile></MediaFiles>" + icons
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Waits for the video's AdActivity and starts it. */
    VpaidLayout play(Activity host) throws Exception {
        // The ad task starts the activity later, so this polls with peek, which does not consume
        // the intent; the next line then pops it once.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VastAdTask.ACTION_VIDEO, started.getAction());
        // setup() takes the activity through create, start and resume, so its content view exists
        // before it is searched.
        adActivity = Robolectric.buildActivity(AdActivity.class, started).setup();
        // The cast expects the layout to be the first child of the content frame; any other view
        // fails with ClassCastException.
        VpaidLayout layout = (VpaidLayout) ((android.view.ViewGroup) adActivity.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/video.mp4", shadowOf(layout.videoView).getVideoURIString());
        assertTrue(VpaidLayout.enabled);
        return layout;
    }

    @Test
    public void aVideoPlaysToItsEndcardAndCloses() throws Exception {
        Activity host = hostActivity();
        Main main = startWithConsent(host);
        server.answer("/vast", vast(server.url(), ""));
        main.startInterstitialAd(AdConfig.AdType.video);
        VpaidLayout layout = play(host);
        assertTrue(AdActivity.isAdShowing());

        VideoView video = layout.videoView;
        // The shadow keeps the listeners that the layout registered. Calling them directly stands
        // for a prepared and then finished video; no MediaPlayer is passed.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The main looper is paused, so work posted on completion runs only when its clock is
        // advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(VpaidLayout.enabled);
        // The endcard is expected as the last child, drawn above the video.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof VpaidLayout.EndcardWebView);

        View close = adActivity.get().findViewById(439759797);
        assertNotNull(close);
        close.performClick();
        // The close event and both tracking requests can arrive after the click, so the test polls
        // until all three are seen.
        assertTrue(waitFor(() -> heard("closed") && server.find("/start") != null && server.find("/complete") != null));
        assertTrue(adActivity.get().isFinishing());
        assertTrue(server.find("/vast").body.contains("placement_type=video"));
    }

    @Test
    public void aVastErrorReachesTheListenerWithItsCode() throws Exception {
        Main main = startWithConsent(hostActivity());
        // The error's code attribute, named as XmlParser reads it.
        Class<?> parser = XmlParser.class;
        String code = word(parser, "decode", at(parser, "encodedData", 7), -at(parser, "encodedData", 70),
                at(parser, "encodedData", 161) - 1);
        // The listener is expected to receive the value of the Error element's code attribute,
        // 303, as "errorCode 303".
        server.answer("/vast", "<VAST version=\"3.0\"><Error " + code + "=\"303\">No ad</Error></VAST>");
        main.startInterstitialAd(AdConfig.AdType.video);
        assertTrue(waitFor(() -> heard("errorCode 303")));
    }

    @Test
    public void aCachedVideoPlaysThroughShowCachedAd() throws Exception {
        Activity host = hostActivity();
        Main main = startWithConsent(host);
        // Caching is turned on before the request, so the ad is stored and no activity starts, as
        // the next assertion checks.
        AdConfig.setCachingEnabled(true);
        server.answer("/vast", vast(server.url(), ""));
        main.startInterstitialAd(AdConfig.AdType.video);
        assertTrue(waitFor(() -> heard("cached video")));
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        main.showCachedAd(AdConfig.AdType.video);
        play(host);
    }

    @Test
    public void anEmptyVideoCacheThrows() throws Exception {
        Main main = startWithConsent(hostActivity());
        // fail() throws AssertionError, which is not an Exception, so the catch cannot hide a call
        // that returns normally. Any exception type from showCachedAd passes.
        try {
            main.showCachedAd(AdConfig.AdType.video);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void theIconShowsOnlyAtItsOffset() throws Exception {
        Activity host = hostActivity();
        Main main = startWithConsent(host);
        server.answer("/icon.png", "icon");
        // Offset 00:00:05 and duration 00:00:03 make the icon due from second 5 to second 8 of
        // playback.
        server.answer("/vast", vast(server.url(), "<Icons><Icon program=\"brand\" width=\"20\" height=\"20\" xPosition=\"left\""
                + " yPosition=\"top\" offset=\"00:00:05\" duration=\"00:00:03\"><StaticResource creativeType=\"image/png\">"
                + server.url() + "/icon.png</StaticResource></Icon></Icons>"));
        main.startInterstitialAd(AdConfig.AdType.video);
        VpaidLayout layout = play(host);
        assertNotNull(layout.iconView);
        // iconOffset is expected to hold the parsed offset in seconds, 5, and may be set after
        // play returns, hence the poll.
        assertTrue(waitFor(() -> layout.iconOffset == 5));
        // Two seconds of clock from the start stay before the offset of 5, so the icon must still
        // be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, layout.iconView.getVisibility());

        // seekTo(5000) puts the position at 5000 ms, the offset. After 1 more second the icon
        // shows; after 3 further seconds it passes 5 + 3 = 8 and must be hidden again.
        layout.videoView.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, layout.iconView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, layout.iconView.getVisibility());
    }

    /** The creative that XmlParser reads from a document, under the key AbstractAdView reads it by. */
    static XmlParser.Creative creative(String document) throws Throwable {
        return (XmlParser.Creative) new XmlParser(new StringReader(document)).getCompanionAds()
                .get(AbstractAdView.decode(AbstractAdView.encodedStrings[483], 956, AbstractAdView.encodedStrings[21]));
    }

    @Test
    public void theParserPassesOverWhatItDoesNotRead() throws Throwable {
        // A plain document whose pieces are rewritten below, one unread case each.
        String plain = vast(server.url(), "");
        // An element it has no branch for, holding text, before the creatives.
        assertNotNull(creative(plain.replace("<AdTitle>", "<Category authority=\"http://iabtechlab.com\">IAB1</Category><AdTitle>")));
        // A self-closing click child before the click-through.
        XmlParser.Creative clicked = creative(vast(server.url(), "<Icons><Icon width=\"20\" height=\"20\"><IconClicks>"
                + "<IconClickTracking/><IconClickThrough>http://advertiser.test/icon</IconClickThrough></IconClicks></Icon></Icons>"));
        // The click-through is read only if the empty IconClickTracking element does not swallow
        // the sibling that follows it.
        assertEquals("http://advertiser.test/icon", clicked.getIconParser().getIconClickThrough());
        // An icon without a width is dropped; the media files after it are still read.
        XmlParser.Creative unsized = creative(plain.replace("<MediaFiles>", "<Icons><Icon height=\"20\">"
                + "<StaticResource creativeType=\"image/png\">icon.png</StaticResource></Icon></Icons><MediaFiles>"));
        // The unsized icon is dropped without stopping the parse, so the MediaFiles that follow it
        // are still read.
        assertNotNull(unsized.getMediaFiles());
    }
}
