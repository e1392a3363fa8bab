/*
 * Plays a VAST creative's video full page in an activity or inside a banner, layering the video, a
 * tap-catching overlay, the companion's static page and the creative's icon. start builds the
 * views and hooks the player: preparation sends the start events, completion sends the complete
 * events and shows the endcard, and a playback error ends the ad directly. Tracking URLs go out on
 * their own threads, while flags gathered in trackingParams are posted by StatsReport when
 * scheduleRefresh ends the ad. View changes are posted to the given handler, and the endcard's
 * close control lives in the activity's content view under a fixed id.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Plays a VAST creative's media file, full page in AdActivity or in a 360 banner. It sends the
 * creative's tracking events at their moments, opens its click-through on a tap, shows its icon
 * and companion while the video plays, and its endcard when the video ends. Closing the endcard
 * reports the tracking parameters and hands back to the banner, or ends the full-page ad.
 */
final class VpaidLayout extends FrameLayout {
    /**
     * True while a video plays.
     */
    static boolean enabled;
    /**
     * Supplies the content view that holds the close control, and is finished when a full-page ad
     * ends.
     */
    final Activity activity;
    /**
     * Handler that view changes are posted to; the endcard's script callbacks and the icon timers
     * also run through it.
     */
    final Handler handler;
    /**
     * The last Creative among the parser's companion ads; it holds the click-through, tracking
     * events and icon.
     */
    final XmlParser.Creative creative;
    /**
     * The creative's ad parameters, or parameters read from "{}" when it has none, so the refresh
     * and close getters have an object to read.
     */
    final XmlParser.AdParamsParser settings;
    /**
     * Flags reported by StatsReport; BasicNameValuePair compares name and value in equals, so in
     * this HashSet a flag added twice is kept, and sent, once.
     */
    final Set<BasicNameValuePair> trackingParams = new HashSet<>();
    private final XmlParser document;
    private final Uri media;
    /**
     * Null for a full-page ad; when set, scheduleRefresh hands control back to this banner.
     */
    private final AbstractAdView banner;
    private final HandlerAdListener listener;
    /**
     * The last non-Creative entry among the companion ads, or null; it feeds the companion strip
     * during play and the endcard page.
     */
    private XmlParser.CompanionAdParser companion;
    VideoView videoView;
    /**
     * True from preparation until completion or error; IconClickListener stops playback only while
     * this or videoPaused is set.
     */
    boolean videoPlaying;
    boolean videoPaused;
    ImageView iconView;
    /**
     * Set when the icon download starts and cleared when it yields no bitmap.
     */
    boolean hasIcon;
    /**
     * Icon start time in whole seconds, compared by IconOffsetPoll with the playback position in
     * whole seconds.
     */
    long iconOffset;
    /**
     * Icon display time in milliseconds, the delay handed to hideIconAfter.
     */
    long iconDuration;
    /**
     * Transparent view over the video that takes taps for the click-through.
     */
    View overlayView;
    View companionView;

    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri media, AbstractAdView banner,
            HandlerAdListener listener) throws JSONException {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.document = parser;
        this.media = media;
        this.banner = banner;
        this.listener = listener;
        // A Creative replaces any earlier one and every other entry is cast to CompanionAdParser,
        // so the last of each kind wins. The parser must hold at least one Creative, because
        // creative is read right after the loop.
        XmlParser.Creative creative = null;
        for (Object ad : parser.getCompanionAds().values()) {
            if (ad instanceof XmlParser.Creative) {
                creative = (XmlParser.Creative) ad;
            } else {
                companion = (XmlParser.CompanionAdParser) ad;
            }
        }
        this.creative = creative;
        this.settings = creative.getAdParams() != null ? creative.getAdParams() : new XmlParser.AdParamsParser("{}", false);
    }

    void start() {
        // Shared by all instances: set here and cleared on completion or when the ad ends.
        enabled = true;
        videoView = new VideoView(activity);
        // Views stack in the order added: the video at the bottom, then the overlay, the companion
        // strip and the icon above it.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        overlayView = new View(activity);
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openUrl(activity, creative.getVideoClickThrough());
                List<String> urls = new ArrayList<>();
                // Missing click tracking counts as an empty list; only values starting with http
                // are sent, so other entries in each map are skipped.
                for (HashMap<String, String> click : creative.getVideoClickTracking() == null
                        ? new ArrayList<HashMap<String, String>>() : creative.getVideoClickTracking()) {
                    for (String value : click.values()) {
                        if (value != null && value.startsWith("http")) {
                            urls.add(value);
                        }
                    }
                }
                sendTracking(VpaidLayout.this, urls.toArray(new String[0]));
            }
        });
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The companion strip needs a static URL; without one no companionView is created.
        if (companion != null && companion.getStaticUrl() != null) {
            WebView companionPage = new WebView(activity);
            companionPage.loadUrl(companion.getStaticUrl());
            companionView = companionPage;
            addView(companionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        XmlParser.IconParser icon = creative.getIconParser();
        if (icon != null && icon.getStaticUrl() != null) {
            iconView = new ImageView(activity);
            // The icon stays hidden until IconSetup or IconOffsetPoll makes it visible.
            iconView.setVisibility(GONE);
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            new IconDownload(this, icon.getIconClickThrough(), icon, icon.getOffset(), icon.getDuration(),
                    icon.getStaticUrl()).launchNewHttpTask();
        }
        videoView.setOnPreparedListener(player -> {
            videoPlaying = true;
            track("start");
        });
        // Completion clears both flags, sends the complete events, hides overlay and companion
        // through the handler, then adds the endcard above them.
        videoView.setOnCompletionListener(player -> {
            videoPlaying = false;
            enabled = false;
            track("complete");
            handler.post(new HideOverlay(this));
            showEndcard();
        });
        // Returning true marks the error handled, so VideoView shows no error dialog and does not
        // call the completion listener; the ad ends at once with the normal refresh time and no
        // endcard.
        videoView.setOnErrorListener((player, what, extra) -> {
            videoPlaying = false;
            scheduleRefresh(settings.getRefreshTime());
            return true;
        });
        videoView.setVideoURI(media);
        videoView.start();
        // The impression is sent right after playback is asked for, not when the video is
        // prepared.
        if (document.getImpressionUrl() != null) {
            sendTracking(this, new String[] {document.getImpressionUrl()});
        }
    }

    private void track(String event) {
        // An event with no entry in the map, or a creative with no map, sends nothing.
        Set<String> urls = creative.getTrackingEventMap() == null ? null : creative.getTrackingEventMap().get(event);
        if (urls != null) {
            sendTracking(this, urls.toArray(new String[0]));
        }
    }

    /**
     * The endcard shows the companion's page, with its close control.
     */
    private void showEndcard() {
        EndcardWebView endcard = new EndcardWebView(activity, this);
        addView(endcard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The page is the companion's HTML URL, else its iframe URL, else its static URL; with no
        // companion the endcard loads no page but still gets its close control.
        if (companion != null) {
            String page = companion.getHtmlUrl() != null ? companion.getHtmlUrl()
                    : companion.getIframeUrl() != null ? companion.getIframeUrl() : companion.getStaticUrl();
            endcard.loadUrl(page);
        }
        // CloseControl decides, from the ad parameters, whether and when the close control
        // appears.
        handler.post(new EndcardWebView.CloseControl(endcard));
    }

    /**
     * Ends the ad: reports the tracking parameters, removes the close control, and hands back to
     * the banner, which asks again after the given time, or ends the full-page ad.
     */
    void scheduleRefresh(int seconds) {
        // Cleared here too, so the video counts as stopped even when the ad ends without
        // completing.
        enabled = false;
        // The report goes out with the flags gathered so far, before the close control is removed
        // and control leaves this layout.
        new StatsReport(this).launchNewHttpTask();
        // Posted through the handler because the close control sits in the activity's content,
        // outside this layout.
        handler.post(new RemoveClose(this));
        if (banner != null) {
            banner.closeBanner(this, seconds);
        } else {
            listener.onCloseListener();
            activity.finish();
        }
    }

    void closeEndcard(EndcardWebView endcard, int refreshTime) {
        // The endcard is removed from this layout before the ad is ended.
        removeView(endcard);
        scheduleRefresh(refreshTime);
    }

    /**
     * Reads a VAST time, hh:mm:ss with optional fractions of a second, in milliseconds.
     */
    static long parseTime(String time) {
        // Each colon part multiplies the total by 60 and adds the part: "00:01:05.5" gives 0, then
        // 1, then 65.5 seconds, which is 65500 milliseconds. A value without colons is read as
        // plain seconds; a non-numeric part makes Double.parseDouble throw NumberFormatException.
        double seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1000);
    }

    /**
     * Sends tracking URLs.
     */
    static void sendTracking(VpaidLayout layout, String[] urls) {
        // Each call starts a new thread named vast_tracking; HttpTask receives the country code
        // and the URLs.
        new Thread(new HttpTask(HttpConfig.getCountryCode(), urls), "vast_tracking").start();
    }

    /**
     * Hides the icon after delay milliseconds.
     */
    static void hideIconAfter(VpaidLayout layout, long delay) {
        // The delay is in milliseconds, so iconDuration from parseTime is passed unchanged.
        layout.handler.postDelayed(new HideIcon(layout), delay);
    }

    /**
     * The page shown when the video ends. Its script shares, opens links and closes through the
     * "endcard" object.
     */
    static final class EndcardWebView extends WebView {
        /**
         * The layout that owns this endcard, giving access to its handler, settings, activity and
         * tracking flags.
         */
        final VpaidLayout outer;

        EndcardWebView(Context context, VpaidLayout outer) {
            super(context);
            this.outer = outer;
            getSettings().setJavaScriptEnabled(true);
            // Methods marked @JavascriptInterface run on a WebView background thread, not the UI
            // thread, so each one posts its work to the layout's handler.
            addJavascriptInterface(this, "endcard");
        }

        @JavascriptInterface
        public void share(final String subject, final String text) {
            outer.handler.post(() -> new ShareCallback(this, subject, text).onReceiveValue(true));
        }

        @JavascriptInterface
        public void open(final String url) {
            outer.handler.post(() -> new OpenCallback(this, url).onReceiveValue(true));
        }

        @JavascriptInterface
        public void close() {
            // Closing goes through CloseEndcard, which flags the close and ends the ad with the
            // close refresh time.
            outer.handler.post(new CloseEndcard(this));
        }

        /**
         * Called when a share or open callback throws; it only logs a warning.
         */
        void onActionFailed() {
            Logger.logWarning("Endcard action failed");
        }

        /**
         * Puts the close control at the top right of the activity's content.
         */
        void addClose() {
            ImageView close = new ImageView(getContext());
            // Fixed id shared with RemoveClose, which finds and removes this view by it.
            close.setId(439759797);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            // Tapping calls the endcard's own close, the same path page script uses.
            close.setOnClickListener(view -> close());
            ((FrameLayout) outer.activity.findViewById(android.R.id.content)).addView(close,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        /**
         * Tells the page the outcome of its action.
         */
        static void runScript(EndcardWebView view, String script) {
            // No result callback is given, so the script's return value is dropped;
            // evaluateJavascript must run on the UI thread, which the handler posts provide.
            view.evaluateJavascript(script, null);
        }

        /**
         * After the callback, shares subject and text, then passes a string rebuilt from the table to
         * runScript. The Boolean result is not read.
         */
        static final class ShareCallback implements ValueCallback<Boolean> {
            private final static byte[] cipherBytes = new byte[]{77,12,100,-112,-5,14,5,6,-13,18,21,-22,-2};

            private static int key = 92;
            final String subject;
            final String text;
            final VpaidLayout.EndcardWebView view;

            ShareCallback(VpaidLayout.EndcardWebView view, String subject, String text) {
                this.view = view;
                this.subject = subject;
                this.text = text;
            }

            public final void onReceiveValue(Boolean result) {
                try {
                    // The share runs first; if it throws, no script is run and onActionFailed is
                    // called.
                    ActivityLauncher.shareText(this.view.getContext(), this.subject, this.text);
                    VpaidLayout.EndcardWebView target = this.view;
                    // Decodes the script argument from the byte table
                    int seed = cipherBytes[12] + 1;
                    int step = seed + 1;
                    int position = seed + 4;
                    int index = 0;
                    byte[] table = cipherBytes;
                    int current = 2 * step + 101;
                    int last = 4 * step + 10;
                    byte[] decoded = new byte[last];
                    last--;
                    int previous = 0;
                    int delta = 0;
                    boolean emit;
                    // table is the static array, so emit starts true and the loop writes the
                    // starting value first.
                    if (table == null) {
                        previous = position;
                        delta = last;
                        emit = false;
                    } else {
                        emit = true;
                    }

                    // Passes alternate: an emitting pass writes current at index and reads the
                    // next table entry into delta, and the next pass sets current to previous
                    // minus delta plus 4. The loop ends right after writing index last, the final
                    // slot of decoded.
                    while(true) {
                        if (emit) {
                            position++;
                            decoded[index] = (byte)current;
                            if (index++ == last) {
                                // new String(bytes, 0) is the deprecated constructor that takes
                                // each byte as the low eight bits of a char whose high byte is
                                // zero.
                                VpaidLayout.EndcardWebView.runScript(target, new String(decoded, 0).intern());
                                return;
                            }

                            previous = current;
                            delta = table[position];
                            emit = false;
                        } else {
                            current = previous + -delta + 4;
                            emit = true;
                        }
                    }
                } catch (Exception e) {
                    // A failure in the share or while building the script is logged and reported
                    // through onActionFailed.
                    Logger.logWarningWithThrowable("Exception", e);
                    this.view.onActionFailed();
                }
            }
        }

        /**
         * Opens the url, then passes a string rebuilt from the table to runScript. The Boolean result is
         * not read.
         */
        static final class OpenCallback implements ValueCallback<Boolean> {
            private final static byte[] cipherBytes = new byte[]{56,96,4,6,10,-9,0,-1,18,-13,-32,31,12,1};

            private static int key = 219;
            final String url;
            final VpaidLayout.EndcardWebView view;

            OpenCallback(VpaidLayout.EndcardWebView view, String url) {
                this.view = view;
                this.url = url;
            }

            public final void onReceiveValue(Boolean result) {
                try {
                    // The link is opened first; if that throws, the script is skipped.
                    ActivityLauncher.openLink(this.view.getContext(), this.url);
                    VpaidLayout.EndcardWebView target = this.view;
                    // Decodes the script argument from the byte table
                    int position = cipherBytes[7] + 4;
                    int last = 11 - 3 * cipherBytes[6];
                    int current = 3 * cipherBytes[6] + 101;
                    byte[] table = cipherBytes;
                    int index = 0;
                    byte[] decoded = new byte[last];
                    last--;
                    int previous = 0;
                    int delta = 0;
                    boolean emit;
                    // table is the static array, so the first pass emits the starting value.
                    if (table == null) {
                        previous = last;
                        delta = position;
                        emit = false;
                    } else {
                        emit = true;
                    }

                    // Same alternation as ShareCallback, except that each new byte is previous
                    // plus delta minus 1.
                    while(true) {
                        if (emit) {
                            position++;
                            decoded[index] = (byte)current;
                            if (index++ == last) {
                                VpaidLayout.EndcardWebView.runScript(target, new String(decoded, 0).intern());
                                return;
                            }

                            previous = current;
                            delta = table[position];
                            emit = false;
                        } else {
                            current = previous + delta - 1;
                            emit = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.logWarningWithThrowable("Exception", e);
                    this.view.onActionFailed();
                }
            }
        }

        /**
         * Runs on the handler when the page calls close: stops loading, flags the close and ends
         * the ad.
         */
        static final class CloseEndcard implements Runnable {
            private final static byte[] cipherBytes = new byte[]{125,113,106,-64,5,-14,-5,-6,13,-18,-37,37,-1,0,-18};

            private static int key = 220;
            final VpaidLayout.EndcardWebView view;

            CloseEndcard(VpaidLayout.EndcardWebView view) {
                this.view = view;
            }

            public final void run() {
                try {
                    // Stops any page load before the endcard is removed.
                    this.view.stopLoading();
                    Set params = this.view.outer.trackingParams;
                    byte position = cipherBytes[12];
                    byte seed = cipherBytes[13];
                    // The decoded name becomes a flag with value 1 in the shared trackingParams,
                    // so StatsReport sends it with the close.
                    String name = decode(position, seed, seed).intern();
                    BasicNameValuePair pair = new BasicNameValuePair(name, "1");
                    params.add(pair);
                    // Ends the ad with the close refresh time from the ad parameters; if an
                    // earlier step throws, this is skipped, the endcard stays, and
                    // Logger.doNothing writes nothing.
                    this.view.outer.closeEndcard(this.view, this.view.outer.settings.getCloseRefreshTime());
                } catch (Exception e) {
                    (new StringBuilder("Close:")).append(e.getMessage());
                    Logger.doNothing();
                }
            }

            // Decodes a parameter name from the byte table
            private static String decode(int position, int lengthSeed, int valueSeed) {
                // The starting value, the length and the start position all derive from the
                // arguments; the caller passes the same byte as length seed and value seed.
                int current = 101 - 4 * valueSeed;
                int last = 2 * lengthSeed + 12;
                position += 4;
                byte[] table = cipherBytes;
                int index = 0;
                byte[] decoded = new byte[last];
                last--;
                int previous = 0;
                int delta = 0;
                boolean emit;
                if (table == null) {
                    previous = current;
                    delta = last;
                    emit = false;
                } else {
                    emit = true;
                }

                // Unlike the callbacks, index and position advance only after a byte is written,
                // and each new byte is previous plus delta plus 4.
                while(true) {
                    if (emit) {
                        decoded[index] = (byte)current;
                        if (index == last) {
                            return new String(decoded, 0);
                        }

                        position++;
                        previous = current;
                        delta = table[position];
                        index++;
                        emit = false;
                        continue;
                    }

                    current = previous + delta + 4;
                    emit = true;
                }
            }
        }

        /**
         * Adds the endcard's close control, at once or after the close delay, unless the ad parameters
         * leave it out.
         */
        static final class CloseControl implements Runnable {
            final VpaidLayout.EndcardWebView view;

            CloseControl(VpaidLayout.EndcardWebView view) {
                this.view = view;
            }

            public final void run() {
                // With close turned off in the ad parameters, no control is added, leaving the
                // page's own close call to end the endcard.
                if (!view.outer.settings.isAddClose()) {
                    return;
                }
                long delay = view.outer.settings.getCloseDelay();
                // A positive delay, in milliseconds as postDelayed takes it, defers the control;
                // zero or a negative value adds it on the next handler pass.
                if (delay > 0L) {
                    view.outer.handler.postDelayed(new AddCloseLater(this), delay);
                } else {
                    view.outer.handler.post(new AddCloseNow(this));
                }
            }
        }

        /**
         * AddCloseNow and AddCloseLater both just call addClose; they differ only in whether they
         * were posted with a delay.
         */
        static final class AddCloseNow implements Runnable {
            final CloseControl owner;

            AddCloseNow(CloseControl owner) {
                this.owner = owner;
            }

            public final void run() {
                this.owner.view.addClose();
            }
        }

        static final class AddCloseLater implements Runnable {
            final CloseControl owner;

            AddCloseLater(CloseControl owner) {
                this.owner = owner;
            }

            public final void run() {
                this.owner.view.addClose();
            }
        }
    }

    static final class RemoveClose implements Runnable {
        final VpaidLayout outer;

        RemoveClose(VpaidLayout layout) {
            this.outer = layout;
        }

        public final void run() {
            try {
                Logger.doNothing();
                FrameLayout content;
                // Looks up the control by the fixed id that addClose gave it; when none was added,
                // nothing is removed.
                if ((content = (FrameLayout)this.outer.activity.findViewById(android.R.id.content)) != null) {
                    ImageView closeView;
                    if ((closeView = (ImageView)content.findViewById(439759797)) != null) {
                        content.removeView(closeView);
                    }

                    Logger.doNothing();
                }

            } catch (Exception e) {
                Logger.ignoreError("RemoveClose error", e);
            }
        }
    }

    /**
     * Posts the gathered tracking flags to the video-stat endpoint on its own thread and logs the
     * answer.
     */
    static final class StatsReport implements HttpTaskCallback {
        final VpaidLayout outer;
        private static final byte[] cipherBytes = {80, -66, 49, -104, -28, 7, -37, 48, -30, 2, -26, 19, 42, -67, 44, -8, -31, 33, 7,
                -31, -5, 18, 10, -25, -30, 11, 33, -28, -33, -17, 50, -11, -51, -5, 67, -35, 20, -42, 49, -25, -36, -13, 51,
                -25, -5, -37, 51, -12, -30, 12, 13, -15, -5, -1, 15, -13, 9, -31, 37, -49, 31, -47, 42, -15, -37, -7, -3};
        private static int key = 174;

        StatsReport(VpaidLayout layout) {
            this.outer = layout;
        }

        public final void launchNewHttpTask() {
            // Rereads the server address first, so Url.getUrl uses the current setting.
            Url.init(this.outer.activity);

            try {
                Url.UrlKey videostat = Url.UrlKey.videostat;
                // Decodes the report path from the byte table
                int seed = cipherBytes[53] + 1;
                byte[] table = cipherBytes;
                int index = -1;
                int position = 4 - 3 * seed;
                int current = 97 - 4 * seed;
                int last = 3 * seed + 64;
                byte[] decoded = new byte[last];
                last--;
                int previous = 0;
                int delta = 0;
                boolean emit;
                // table is the static array, so the loop starts by emitting.
                if (table == null) {
                    previous = last;
                    delta = current;
                    emit = false;
                } else {
                    emit = true;
                }

                // Here position advances after each table read, and each new byte is previous plus
                // delta plus 3; the finished string goes to Url.getUrl.
                while(true) {
                    if (emit) {
                        index++;
                        decoded[index] = (byte)current;
                        if (index == last) {
                            // Url.getUrl base64-decodes the string and keeps only its path and
                            // query, placed on the configured server address.
                            String url = Url.getUrl(videostat, new String(decoded, 0).intern());
                            ArrayList params = new ArrayList();
                            // The set is copied into a list when the report launches, so flags
                            // added afterwards are not sent.
                            params.addAll(this.outer.trackingParams);
                            HttpPostTask task = new HttpPostTask(this.outer.activity, this, params, url, 0L, false);
                            (new Thread(task, "vast_report")).start();
                            return;
                        }

                        previous = current;
                        delta = table[position];
                        emit = false;
                    } else {
                        position++;
                        current = previous + delta + 3;
                        emit = true;
                    }
                }
            } catch (Exception e) {
                // A failure to build the URL, such as a malformed address, is only logged and no
                // report is sent.
                Logger.logWarningWithThrowable("Error occurred while sending data: ", e);
            }
        }

        public final void onTaskComplete(Object result) {
            // The answer is only logged.
            String log = (String)result;
            StringBuilder message;
            (message = new StringBuilder("")).append("Vast log: ").append(log);
            Logger.logInfo(message.toString());
        }
    }

    /**
     * Downloads the creative's icon and, on success, posts IconSetup with the bitmap, the icon's
     * offset and duration strings and its click data.
     */
    static final class IconDownload implements HttpTaskCallback {
        final String clickThrough;
        final XmlParser.IconParser iconParser;
        final String offset;
        final String duration;
        final String iconUrl;
        final VpaidLayout outer;

        IconDownload(VpaidLayout layout, String clickThrough, XmlParser.IconParser iconParser, String offset, String duration, String iconUrl) {
            this.outer = layout;
            this.clickThrough = clickThrough;
            this.iconParser = iconParser;
            this.offset = offset;
            this.duration = duration;
            this.iconUrl = iconUrl;
        }

        public final void launchNewHttpTask() {
            // Set before the download starts; onTaskComplete clears it when no bitmap arrives.
            this.outer.hasIcon = true;
            (new ImageDownloadTask(this.iconUrl, this)).execute(new Void[0]);
        }

        /**
         * ImageDownloadTask passes null on any failure, which clears hasIcon and leaves the icon
         * view hidden.
         */
        public final void onTaskComplete(Object result) {
            Bitmap bitmap = (Bitmap)result;

            try {
                if (bitmap != null) {
                    // Setup is posted to the handler, which makes the icon view changes.
                    this.outer.handler.post(new IconSetup(this, bitmap));
                } else {
                    this.outer.hasIcon = false;
                }

            } catch (Exception e) {
                Logger.ignoreError("FormatIcon issue", e);
            }
        }
    }

    /**
     * Attaches the icon's bitmap and click handling, and decides from the offset and duration
     * strings when the icon appears.
     */
    static final class IconSetup implements Runnable {
        final IconDownload owner;
        final Bitmap bitmap;

        IconSetup(IconDownload owner, Bitmap bitmap) {
            this.owner = owner;
            this.bitmap = bitmap;
        }

        public final void run() {
            try {
                // A click listener is set only for a non-empty click-through; without one the icon
                // has no click handling of its own.
                if (this.owner.clickThrough != null && !this.owner.clickThrough.isEmpty()) {
                    this.owner.outer.iconView.setOnClickListener(new IconClickListener(this));
                }

                this.owner.outer.iconView.setImageBitmap(this.bitmap);
                this.owner.outer.hasIcon = true;
                StringBuilder message;
                (message = new StringBuilder("offset: ")).append(this.owner.offset).append(", duration: ").append(this.owner.duration);
                Logger.doNothing();
                // If the offset is in h:m:s form, the icon is not shown here. iconOffset is stored in
                // whole seconds, the parsed value divided by 1000, to match the poll in IconOffsetPoll,
                // which then shows it.
                // If there is no usable offset, the icon becomes visible at once.
                if (this.owner.offset != null && this.owner.offset.contains(":")) {
                    // For example "00:00:10" parses to 10000 ms and is stored as 10, so
                    // IconOffsetPoll shows the icon once playback reaches 10 seconds.
                    this.owner.outer.iconOffset = VpaidLayout.parseTime(this.owner.offset);
                    this.owner.outer.iconOffset /= 1000L;
                    this.owner.outer.handler.post(new IconOffsetPoll(this.owner.outer));
                    if (this.owner.duration != null && this.owner.duration.contains(":")) {
                        // The duration stays in milliseconds, as hideIconAfter needs: "00:00:05"
                        // gives 5000.
                        this.owner.outer.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                    }
                } else {
                    if (this.owner.duration != null && this.owner.duration.contains(":")) {
                        try {
                            // Visibility is set before parsing, so an unreadable duration still
                            // leaves the icon shown.
                            this.owner.outer.iconView.setVisibility(View.VISIBLE);
                            this.owner.outer.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                        } catch (Exception e) {
                            Logger.ignoreError("Exception in icon time delay: duration", e);
                        }
                    } else {
                        this.owner.outer.iconView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                Logger.ignoreError("Exception in icon time delay", e);
            }
        }
    }

    /**
     * Handles a tap on the icon: opens its click-through, sends its click tracking and ends the
     * ad.
     */
    static final class IconClickListener implements View.OnClickListener {
        final IconSetup parent;

        IconClickListener(IconSetup parent) {
            this.parent = parent;
        }

        public final void onClick(View view) {
            try {
                ActivityLauncher.openUrl(this.parent.owner.outer.activity, this.parent.owner.clickThrough);
                Set iconClickTracking;
                // The iconClick flag is added only when there are tracking URLs to send; with
                // none, the click is not flagged.
                if ((iconClickTracking = this.parent.owner.iconParser.getIconClickTracking()) != null && !iconClickTracking.isEmpty()) {
                    String[] urls = new String[iconClickTracking.size()];
                    iconClickTracking.toArray(urls);
                    Logger.logInfo("Sending icon click tracking: ");
                    this.parent.owner.outer.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                    VpaidLayout.sendTracking(this.parent.owner.outer, urls);
                }
            } catch (Exception e) {
                StringBuilder message;
                (message = new StringBuilder("Icon clicked failed:")).append(e.getMessage());
                Logger.logError(message.toString());
            }

            // This runs even if opening or tracking failed above; playback is stopped only while
            // playing or paused, then the ad ends with the click refresh time.
            if (this.parent.owner.outer.videoView != null && (this.parent.owner.outer.videoPlaying || this.parent.owner.outer.videoPaused)) {
                this.parent.owner.outer.videoView.stopPlayback();
            }

            this.parent.owner.outer.scheduleRefresh(this.parent.owner.outer.settings.getClickRefreshTime());
        }
    }

    static final class HideOverlay implements Runnable {
        final VpaidLayout outer;

        HideOverlay(VpaidLayout layout) {
            this.outer = layout;
        }

        public final void run() {
            try {
                // Hides the overlay and companion strip once the video ends; companionView exists
                // only when the companion had a static URL, and the catch covers its absence.
                this.outer.overlayView.setVisibility(View.GONE);
                this.outer.companionView.setVisibility(View.GONE);
            } catch (Exception ignored) {

            }

        }
    }

    static final class HideIcon implements Runnable {
        final VpaidLayout outer;

        HideIcon(VpaidLayout layout) {
            this.outer = layout;
        }

        public final void run() {
            // iconView exists only when the creative's icon had a static URL.
            if (this.outer.iconView != null) {
                this.outer.iconView.setVisibility(View.GONE);
            }

        }
    }

    static final class IconOffsetPoll implements Runnable {
        final VpaidLayout outer;

        IconOffsetPoll(VpaidLayout layout) {
            this.outer = layout;
        }

        public final void run() {
            try {
                long position;
                // Integer division makes both sides whole seconds: at 9999 ms the position is 9
                // and an offset of 10 is not reached; at 10000 ms it is.
                if ((position = (long)(this.outer.videoView.getCurrentPosition() / 1000)) >= this.outer.iconOffset) {
                    this.outer.iconView.setVisibility(View.VISIBLE);
                    // The iconView flag joins the parameters that StatsReport sends.
                    this.outer.trackingParams.add(new BasicNameValuePair("iconView", "1"));
                    Set iconViewTracking;
                    // getIconParser is non-null here because this poll is posted only from
                    // IconSetup, which runs only for a creative with an icon.
                    if ((iconViewTracking = this.outer.creative.getIconParser().getIconViewTracking()) != null && !iconViewTracking.isEmpty()) {
                        String[] urls = new String[iconViewTracking.size()];
                        iconViewTracking.toArray(urls);
                        Logger.logInfo("Sending icon view tracking: ");
                        VpaidLayout.sendTracking(this.outer, urls);
                    }

                    // Only a positive iconDuration is passed to hideIconAfter.
                    if (this.outer.iconDuration > 0L) {
                        VpaidLayout.hideIconAfter(this.outer, this.outer.iconDuration);
                    }

                    // Removes any pending copy of this runnable, so polling ends once the icon is
                    // shown.
                    this.outer.handler.removeCallbacks(this);
                    return;
                }

                // Otherwise checks again one second later, until the offset is reached or a step
                // throws, which ends the polling.
                this.outer.handler.postDelayed(this, 1000L);
            } catch (Exception e) {
                Logger.ignoreError("applyIconOffset", e);
            }

        }
    }
}
