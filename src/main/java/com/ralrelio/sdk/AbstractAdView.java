/*
 * Fetches an ad from a server on a background thread and shows it inside this FrameLayout, either
 * as a JSON-described banner in an AbstractWebView or as a VAST video in a VpaidLayout. getAd
 * checks the flags loading, pending and readyForRequest and the time since lastRequestTime, then
 * posts the request; the reply is parsed on that thread, and all view work is posted to the
 * handler so it runs on the looper that built the view. updateSize turns the ad's dp size into a
 * pixel size that fits the screen, and onMeasure, dispatchTouchEvent and onConfigurationChanged
 * read that result. Attaching the view or gaining window focus starts a Timer that calls getAd
 * every refreshTime seconds; detaching or losing focus cancels it. The static windowVisible and
 * attachedBanners fields are shared by every instance, so the last event from any banner decides
 * them.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.os.Handler;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class AbstractAdView extends FrameLayout implements AbstractWebView.EventHandler {
  /**
   * Table of signed byte differences that decode walks to rebuild text; every decode call reads a
   * run of it, chosen by its offset argument, so changing any entry changes every string drawn
   * from that run.
   */
  static final byte[] encodedStrings = {111, -43, 72, 84, -35, 68, -78, -1, -5, 84, -76, -3, 14, -3, -1, 1, 54, 14, -34, -31, -13,
          0, 9, -13, 82, -68, 3, -19, 19, 65, -73, -10, 83, -78, -7, 9, 0, 62, -35, 68, -68, -1, -14, -1, 2, 3, -10,
          20, 1, -33, -17, -1, 2, 17, -2, -17, 84, -76, -3, -4, -1, 84, -70, -9, -6, 18, -18, 2, 69, 14, -50, -19, -8,
          -2, -7, 13, -5, 7, 71, -84, 12, -10, 13, 4, -3, 38, 0, 0, -2, -6, 7, -6, 15, 1, 5, -19, 3, -19, 5, -1, -10,
          79, -73, -10, 83, -79, 1, 78, -83, 16, -15, 13, 0, -9, 66, 12, -65, -3, 68, -82, 13, -12, -4, 16, -14, -1,
          84, -73, -10, 83, -68, -5, -10, 18, -1, -10, 7, 1, 54, -37, -8, 21, -11, 3, 5, 68, -65, -3, 42, 26, 12, -67,
          -9, 3, 6, -8, 10, -1, -10, 7, 69, -72, 3, -4, 2, -1, -12, 58, 26, -1, -17, 51, -79, 1, 42, -33, -15, 19, -2,
          -5, 3, 1, 30, -44, 3, 2, 22, -18, -5, 10, -11, -8, -45, 0, 3, -3, 82, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87,
          15, -1, -3, 7, 69, -76, -3, 14, -3, -5, -5, 7, 71, -66, 1, -13, 0, 9, -13, 82, -65, -3, -45, 78, -65, -3,
          68, -69, -13, 0, 3, -3, 82, -79, 12, 0, -18, 3, 13, 1, 56, 12, -65, -3, 68, -87, 14, -3, 0, 76, -66, -3, 69,
          -82, 13, -1, -12, 13, -14, 11, 3, 1, 68, -65, -20, 1, 5, 2, 12, -19, 11, 6, 2, -11, 0, -13, 75, -41, 3, 6,
          -8, 6, 1, 68, -65, -17, 13, 4, 39, 26, -3, 14, -3, -5, -5, 7, 71, -78, 9, -18, 87, -65, -1, -17, -1, 2, 17,
          -2, -17, 84, -65, -3, 13, 5, -1, -10, 15, -17, -1, 14, 15, -11, -18, -1, 51, -35, -35, 68, -85, 3, 6, 76,
          -73, -10, 83, -73, -5, -8, 21, -11, 3, 5, 42, 26, -35, 14, -3, -5, -5, 7, 71, -66, 1, -13, 0, 9, -13, 82,
          -65, -3, -16, -15, 13, 0, -9, 78, -40, -29, -4, 2, -1, -12, 58, 26, 12, -80, 1, 6, -5, -6, 84, -87, 14, 5,
          -16, 12, 46, 26, -7, -7, 14, 43, 26, -24, 1, -5, 8, 27, -35, -3, 7, 15, 36, -35, -30, -17, 14, 68, 0, -73,
          -10, 83, -78, -1, -5, 84, -65, -21, 21, -8, -3, 11, -1, -10, 7, 69, -70, -9, -3, 82, -67, 2, -2, -5, -1, -5,
          7, 71, -86, 13, 5, -1, -10, 65, 14, -51, 15, 36, -35, -30, -17, 14, 68, -83, -1, 5, -3, 17, -6, 2, 69, -83,
          -1, 19, -19, 15, 43, 26, -41, 3, 6, -8, 6, 1, 68, -89, 63, 26, -5, -10, 3, 4, 11, -24, 89, -72, 3, -4, 2,
          -1, -12, 58, 26, 12, -67, -9, 64, 12, -29, 8, 68, -54, -19, 5, -1, -10, 79, -33, -35, 68, -68, -1, -14, -1,
          2, 3, -10, 20, 1, 3, 44, 26, 17, -22, 87, -86, 13, 5, -1, -10, 79, -72, 3, -4, 2, -1, -12, 58, 26, 13, 5,
          -1, -10, 64, -62, -3, 60, -35, 68, -76, -3, 14, -3, -1, 1, 68, -83, -2, 18, 0, -2, -14, 0, 13, -15, 9, 0,
          -13, -45, 0, 3, -3, 56, 26, -45, 0, 3, -3, 82, -73, -5, 78, -79, 1, 43, -44, 1, 8, -3, 2, -14, 3, 17, -19,
          11, -6, 1, 43, -37, 7, -13, 7, 2, 1, -2, -6, 7, -6, 15, 1, -3, 14, -3, -5, -5, 7, 71, -78, 9, -18, 87, -86,
          21, -18, -1, 84, -65, -3, -1, -7, 3, -13, 17, -13, -7, -19, -1, -12, 13, -14, 11, 72, -84, 11, -4, 8, 69,
          -67, -5, 7, -13, 7, 2, 1, 54, -16, 30, 12, -80, 1, 6, -5, -6, 84, -72, 3, -4, 2, -1, -12, 58, 26, -11, -8,
          9, 2, -3, 14, -3, 14, -19, 5, -1, -10, -37, -8, 21, -11, 3, 5, 68, -65, -3, 68, -82, 13, 2, -2, -4, -13, 17,
          1, -35, 14, -3, -5, -5, 7, 71, -65, -3, 68, -67, 2, -13, 11, -2, -7, 0, 7, 1, 56, 12, -86, 13, 4, -18, 87,
          -72, 7, -18, 83, -66, -3, 0, -9, 78, -68, -5, -10, 16, 2, -17, 14, -1, 1, 54, -1, -17, 51, -33, -35, 68,
          -68, -1, -14, -1, 2, 3, -10, 20, 1, -1, -17, 51, -54, -19, 5, -1, -10, 79, -33, -35, 68, -68, -1, -14, -1,
          2, 3, -10, 20, 1, -35, 68, -82, 13, -12, -4, 16, -14, -1, 15, 1, 68, -66, -3, -1, -9, -3, 9, -5, 7, 71, -82,
          13, -1, -12, 13, -14, 11, 72, -84, 11, -4, 8, 55, 14, -33, -33, -13, -3, -2, 11, -5, 7, 71, -82, 13, -12,
          -4, 16, -14, -1, 70, 0, 0, 14, -45, 0, 3, -3, 82, -73, -5, 78, -83, -1, 5, -1, 0, 7, -5, 7, 71, -33, -33,
          -17, -1, 2, 17, -2, -17, 84, -33, -35, -35, 68, -82, 13, -12, -4, 16, -14, -1, 84, -73, -10, 83, -68, -5,
          -10, 18, -1, -10, 7, 1, 54, -5, -10, 3, 15, -19, 17, -5, 20, -27, -6, 18, -5, 35, -49, 17, -9, -6, -5, -10,
          3, 4, 11, -24, 89, -87, 14, 5, -16, 12, 46, 26, -33, -7, 3, -13, 17, -13, -7, 89, -84, -5, 9, 11, 69, -83,
          -1, 2, 13, 4, -12, 4, -5, 7, 71, -1, -17, 5, -3, -1, -9, 4, 1, 9, -51, 19, 2, -17, 11, -6, 1, 78, -79, 12,
          0, -18, 3, 13, 1, 68, -87, 15, -1, -3, 7, 69, -80, 15, -17, -1, 10, -5, 7, 71, -34, -31, -13, 0, 9, -13, 82,
          -65, -3, 68, -74, -9, 4, 1, 52, 26, -35, -41, 3, 6, -8, 6, 1, 68, -89, 63, 26, -2, 3, 8, -11, 13, -14, 0,
          10, -13, 17, 15, -7, 43, -73, -10, 83, -68, -5, -10, 18, -1, -10, 7, 1, 56, 12, -80, 4, 7, 4, -18, 14, 69,
          -69, -9, 13, -1, -10, 7, 69, -84, 5, 79, -82, 13, 2, -2, -4, -13, 17, 69, -65, -3, -15, 69, -35, 68, -82,
          13, -12, -4, 16, -14, -1, 84, -70, 5, -8, -3, 7, 1, 54, 14, -41, -37, -6, 15, -13, 4, 9, -15, 84, -67, -12,
          1, 0, 9, 2, -17, 11, -6, 1, 78, -78, -1, -5, 84, -70, -9, -6, 7, 10, 54, -3, 14, -3, 14, -11, -18, -1, 51,
          -35, 68, -69, -13, 0, 3, -3, -45, 0, 3, -3, 82, -73, -5, 78, -82, 13, -1, -12, 13, -14, 11, 72, -84, 11, -4,
          8, -13, -13, -6, 71, -68, 3, -19, 19, 65, -73, -10, 83, -78, -7, 9, 0, -29, 8, 68, -33, -1, -17, 51, -68,
          -1, -14, -1, 2, 3, -10, 20, 1, -1, -10, -45, -1, -5, 12, 3, -13, 82, -65, -3, 68, -82, 13, -12, -4, 16, -14,
          -1, 84, -73, -10, 83, -65, -11, -6, 13, 4, -3, -21, 89, -73, -5, 78, -80, -2, 3, 8, -11, 13, -14, 0, 69, 14,
          -48, -28, 7, 4, -18, 14, 69, -87, 22, -8, -11, 70, 0, 0, -35, 68, -78, -1, -5, 84, -76, -3, 14, -3, -1, 1,
          54, 14, -54, 21, -18, -1, 52, -68, 3, -19, 19, 65, -73, -10, 83, -78, -7, 9, 0, 62, 15, -17, -1, 14, 15,
          -11, -18, -1, 51, -35, 16, -20, -10, 3, -8, 22, -1, -10, 7};
  /**
   * Mixed into some decode arguments through bit operations such as stringSeed & 0x28 and
   * stringSeed >>> 2.
   */
  static int stringSeed = 244;

  final Activity activity;
  /**
   * True while the banner request thread or a media download thread runs; getAd returns early
   * while it is set.
   */
  boolean loading = false;
  /**
   * When true, updateRefreshTimer returns at once, so focus and attach changes neither start nor
   * cancel the timer.
   */
  private boolean autoRefreshDisabled = false;
  /**
   * Seconds, used two ways: as the shortest gap between requests in getAd and as the period of the
   * refresh timer.
   */
  int refreshTime = 45;
  private String placementType;
  /**
   * Set with loading just before the request thread starts and cleared when the response arrives,
   * so getAd also refuses while it is set.
   */
  boolean pending = false;
  /**
   * Milliseconds of the last finished request; the starting 0 makes the first interval check pass,
   * because the difference from now is very large.
   */
  long lastRequestTime = 0L;
  /**
   * Cleared while a VAST media file downloads or a player is being set up, which blocks getAd;
   * error paths and timer cancellation set it again.
   */
  boolean readyForRequest = true;
  /**
   * Null means no periodic refresh is scheduled; updateRefreshTimer and setRefreshTime depend on
   * that to decide whether to create or replace the timer.
   */
  private Timer refreshTimer;
  /**
   * Most recent banner request thread; updateRefreshTimer interrupts it when the refresh timer is
   * cancelled.
   */
  Thread requestThread;
  AdInfo adInfo;
  /**
   * Pixel size of the ad after updateSize; the 320 by 50 defaults are what onMeasure forces before
   * any ad has been sized.
   */
  private int adWidth = 320;
  int adHeight = 50;
  /**
   * Density-independent size from the last updateSize, passed to the AbstractWebView constructor.
   */
  int widthDp;
  int heightDp;
  /**
   * Background captured in the constructor and put back by restoreBackground each time an ad is
   * shown.
   */
  Drawable defaultBackground;
  /**
   * Children recorded by collectChildViews; message code 2 removes them and empties the list.
   */
  private List<View> viewsToRemove = new ArrayList<>();
  /**
   * Starts as the same decode result that createFadeAnimation compares against, so fades are on
   * unless this field is reassigned.
   */
  protected String animationType = decode(encodedStrings[503], encodedStrings[503] | 0x104, encodedStrings[109]);
  /**
   * Static, so one banner's focus or detach event changes it for all; showBannerAd and showVpaidAd
   * do nothing while it is false.
   */
  static boolean windowVisible;
  /**
   * Raised on each attach and lowered on each detach; isAdShowing tests it against zero.
   */
  private static int attachedBanners;
  final String bannerType;
  /**
   * Wraps the handler and is the path by which load, click, close and error events reach
   * listeners.
   */
  final HandlerAdListener messageHandler;
  final boolean testMode;
  AbstractWebView webView;
  VpaidLayout vpaidLayout;
  /**
   * Set by loadVastAd; showVpaidAd uses the player path only when it is non-null.
   */
  XmlParser vastParser;

  /**
   * True after a VAST reply; it turns off the fixed-size measuring, enables the bottom-edge touch
   * test and skips web view resizing on rotation.
   */
  boolean vastAd;

  /**
   * Sends code 2 instead of removing views directly, so the removal runs on the handler's looper
   * whatever thread calls it.
   */
  AdViewBase.Listener removeViewsListener = new AdViewBase.Listener() {
    public final void onRemoveViews() {
      handler.sendEmptyMessage(2);
    }
  };

  /**
   * Message codes are the View visibility constants, so senders pass them directly. Code 2 removes
   * the views gathered by collectChildViews.
   */
  Handler handler = new Handler() {
    // A Handler built with no looper argument binds to the thread that creates this view, so
    // messages and posts from request and download threads have their view work moved onto that
    // thread.
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        case View.GONE:
          setVisibility(View.GONE);
          break;
        case View.VISIBLE:
          setVisibility(View.VISIBLE);
          break;
        case View.INVISIBLE:
          setVisibility(View.INVISIBLE);
          break;
        // Safe as a private code because View.VISIBLE is 0, View.INVISIBLE is 4 and View.GONE is
        // 8, so 2 cannot clash with a visibility value.
        case 2:
          removeCollectedViews();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Hides the view until an ad is shown and saves the starting background before anything changes
   * it. requestThread is still null while the constructor runs, so the check before getAd always
   * passes and each new banner starts its first request at once.
   */
  public AbstractAdView(Activity activity, String bannerType) {
    super(activity);
    this.activity = activity;
    // Test mode is read once here, and each request built by this view sends the sdk_test
    // parameter from it.
    testMode = AdConfig.isTestMode();
    this.bannerType = bannerType;
    messageHandler = new HandlerAdListener(handler);
    refreshTime = 45;
    setVisibility(View.GONE);
    defaultBackground = getBackground();
    setClickable(true);
    setFocusable(true);
    setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    if ((requestThread == null) || (!requestThread.isAlive())) {
      getAd();
    }
  }

  /**
   * Synchronized on this view, together with setVisibility and updateRefreshTimer. The checks run
   * in order: not ready or already loading, a VPAID player enabled, SDK disabled (reported as an
   * integration error), a request pending, then the interval check. Only when all pass is a
   * request thread started.
   */
  final synchronized void getAd() {
    if ((!readyForRequest) || (loading)) {
      decode(-encodedStrings[192], 402, encodedStrings[16] - 1);
      LogWrap.d();
      return;
    }
    if (VpaidLayout.enabled) {
      decode(encodedStrings[149] - 1, 1178, stringSeed & 0x28);
      LogWrap.d();
      return;
    }
    if (!AdControllerBase.isSDKEnabled(getContext())) {
      messageHandler.onIntegrationError(decode(encodedStrings[186], 250, encodedStrings[907]));
      return;
    }
    if (pending) {
      decode(encodedStrings[266], encodedStrings[491] - 1, encodedStrings[16] - 1);
      LogWrap.d();
      return;
    }
    // Whole seconds since the last response are compared with refreshTime, and integer division
    // rounds down: with refreshTime 45, a gap of 44.9 s gives 44 and the request is skipped, while
    // 45.0 s gives 45 and it goes ahead.
    if ((System.currentTimeMillis() - lastRequestTime) / 1000L < refreshTime) {
      decode(encodedStrings[80], 485, encodedStrings[16] - 1);
      LogWrap.d();
      return;
    }
    synchronized (this) {
      TaskCallback task = new TaskCallback() {
        public void launchNewHttpTask() {
          // Both flags are raised before the thread starts, so a second getAd arriving before the
          // reply returns early.
          setLoading(true);
          setPending(true);
          final List<NameValuePair> params = new ArrayList<>();
          params.add(new BasicNameValuePair("placement_type", bannerType));
          params.add(new BasicNameValuePair("placement_id", String.valueOf(AdConfig.getPlacementId())));
          params.add(new BasicNameValuePair("width", String.valueOf(AdInfo.getScreenWidthDp(activity))));
          if (testMode) {
            params.add(new BasicNameValuePair("sdk_test", "1"));
          }
          requestThread = new Thread(new Runnable() {
            public void run() {
              String response = HttpPostTask.post(Url.getUrl(Url.UrlKey.banner360), params);
              // The time and the flags are updated before callback runs, so a later getAd is gated
              // from the end of this request rather than its start.
              lastRequestTime = System.currentTimeMillis();
              setLoading(false);
              setPending(false);
              callback(response);
            }
          });
          requestThread.start();
        }
        // Runs on the request thread; loadVastAd and loadJsonAd therefore parse off the UI thread
        // and post their view changes to the handler.
        public void callback(String response) {
          // A null or empty reply counts as no ad rather than an error.
          if (response == null || response.isEmpty()) {
            messageHandler.noAdListener();
            return;
          }
          // VAST responses are XML, everything else is a JSON banner description
          if (response.trim().startsWith("<")) {
            loadVastAd(response);
            return;
          }
          try {
            loadJsonAd(new JSONObject(response));
          } catch (JSONException e) {
            messageHandler.noAdListener();
          }
        }

        public void setLoading(boolean status) {
          loading = status;
        }

        public void setPending(boolean status) {
          pending = status;
        }
      };
      // If checkNetwork throws, no thread is started and loading and pending keep their old
      // values; the failure is reported as an ad error.
      try {
        HttpPostTask.checkNetwork(getContext());
        task.launchNewHttpTask();
        return;
      } catch (Exception e) {
        messageHandler.onAdError(decode(encodedStrings[28], 205, encodedStrings[16] - 1));
        return;
      }
    }
  }

  /**
   * Values of zero or less are ignored. With a timer running, it is cancelled and a new one
   * scheduled, so 30 gives a first call after 30000 ms and one every 30000 ms after that; with no
   * timer, only refreshTime changes and updateRefreshTimer uses it when it next starts one.
   */
  private void setRefreshTime(int seconds) {
    if (seconds > 0) {
      refreshTime = seconds;
      if (refreshTimer != null) {
        refreshTimer.cancel();
        refreshTimer = null;
        refreshTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
          @Override
          public final void run() {
            LogWrap.d();
            getAd();
          }
        };
        refreshTimer.scheduleAtFixedRate(refreshTask, refreshTime * 1000L, refreshTime * 1000L);
        LogWrap.i(decode(-encodedStrings[192], 633, encodedStrings[409]) + refreshTime);
      }
    }
  }

  @Override
  public final void setVisibility(int visibility) {
    // Acts only on a real change; each child gets the new visibility before the frame itself,
    // under the same lock that getAd holds.
    if (super.getVisibility() != visibility) {
      synchronized (this) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
          View child = getChildAt(index);
          child.setVisibility(visibility);
        }
        super.setVisibility(visibility);
      }
      return;
    }
  }

  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus) {
    // Focus starts or stops periodic refresh, and also decides, through the shared flag, whether
    // posted ads are shown.
    windowVisible = hasWindowFocus;
    updateRefreshTimer(hasWindowFocus);
    super.onWindowFocusChanged(hasWindowFocus);
    getParent();
  }

  /**
   * True while a 360 banner is attached to a window.
   */
  static boolean isAdShowing() {
    return attachedBanners > 0;
  }

  /**
   * The banner's event data, handed on by its web view after a tap, tells the listener of the
   * click.
   */
  public final void handleEvent(AbstractWebView view, String eventData) {
    LogWrap.i(eventData);
    messageHandler.onAdClickedListener();
  }

  @Override
  protected final void onAttachedToWindow() {
    // The count and the shared flag are updated before the timer starts; the first refresh comes
    // refreshTime seconds after attach, not at once.
    attachedBanners++;
    windowVisible = true;
    updateRefreshTimer(true);
    super.onAttachedToWindow();
  }

  @Override
  protected final void onDetachedFromWindow() {
    // Stops refresh first, then removes and destroys the web view and empties the player layout;
    // any failure there is logged so super.onDetachedFromWindow still runs.
    attachedBanners--;
    windowVisible = false;
    updateRefreshTimer(false);
    try {
      if (webView != null) {
        removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        LogWrap.i(decode(encodedStrings[1002], 521, encodedStrings[16] - 1));
      }
      if (vpaidLayout != null) {
        removeView(vpaidLayout);
        vpaidLayout.removeAllViews();
        LogWrap.i(decode(encodedStrings[393], 506, encodedStrings[16] - 1));
      }
    } catch (Exception e) {
      LogWrap.w(decode(encodedStrings[527], 1106, encodedStrings[16] - 1), e);
    }
    super.onDetachedFromWindow();
  }

  /**
   * True schedules a timer only if none exists, so repeated focus events keep one timer. False
   * cancels an existing timer, sets readyForRequest again so later requests are not blocked, and
   * interrupts a live request thread; the drawing cache is cleared on every false call.
   */
  private void updateRefreshTimer(boolean hasRefresh) {
    synchronized (this) {
      try {
        if (autoRefreshDisabled) {
          return;
        }
        if (hasRefresh) {
        if (refreshTimer == null) {
          TimerTask refreshTask = new TimerTask() {
            @Override
            public final void run() {
              LogWrap.d();
              getAd();
            }
          };
          refreshTimer = new Timer();
          refreshTimer.scheduleAtFixedRate(refreshTask, refreshTime * 1000L, refreshTime * 1000L);
        }
        } else {
          if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            LogWrap.i(decode(-encodedStrings[1230], 1226, encodedStrings[16] - 1));
            readyForRequest = true;
            if ((requestThread != null) && (requestThread.isAlive())) {
              requestThread.interrupt();
            }
          }
          destroyDrawingCache();
        }
      } catch (Exception e) {
        LogWrap.e(decode(encodedStrings[393], 142, -encodedStrings[908]), e);
      }
      return;
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // VAST ads and the two placement values tested here take the parent's measure specs; other
    // banners are forced to exactly adWidth by adHeight pixels.
    if ((vastAd)
            || ((adInfo != null)
            && ((adInfo.getPlacement().equals(decode(encodedStrings[29], encodedStrings[491] + 1, encodedStrings[16] - 1)))
            || (adInfo.getPlacement().equals(decode(encodedStrings[29], 326, encodedStrings[16] - 1)))))) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      int widthSpec = FrameLayout.MeasureSpec.makeMeasureSpec(adWidth, FrameLayout.MeasureSpec.EXACTLY);
      int heightSpec = FrameLayout.MeasureSpec.makeMeasureSpec(adHeight, FrameLayout.MeasureSpec.EXACTLY);
      super.onMeasure(widthSpec, heightSpec);
      setMeasuredDimension(adWidth, adHeight);
    }
  }

  /**
   * Raises the size to at least 320 by 50 dp, converts it to pixels with rounding, caps it at the
   * screen and scales both sides by the larger overshoot so the aspect ratio is kept. The width
   * cap applies only to non-VAST banners outside the two placements.
   */
  private void updateSize(int width, int height) {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    float density = metrics.density;
    if (width < 320) {
      width = 320;
    }
    if (height < 50) {
      height = 50;
    }
    new StringBuilder().append(decode(encodedStrings[16] - 1, 363, encodedStrings[65])).append(metrics.widthPixels)
            .append(decode(encodedStrings[16] - 1, 894, -encodedStrings[998])).append(width);
    LogWrap.d();
    new StringBuilder().append(decode(encodedStrings[1002], 790, encodedStrings[65])).append(metrics.heightPixels)
            .append(decode(encodedStrings[1002], 611, -encodedStrings[998])).append(height);
    LogWrap.d();
    // Example: density 2.0 and a 320 by 50 dp ad give 640 by 100 pixels, since 2.0 * 320 + 0.5
    // truncates to 640.
    adHeight = ((int)(density * height + 0.5F));
    heightDp = height;
    adWidth = ((int)(density * width + 0.5F));
    widthDp = width;
    int maxHeight = adHeight;
    int maxWidth = adWidth;
    if (metrics.heightPixels < adHeight) {
      maxHeight = metrics.heightPixels;
    }
    if ((!vastAd)
        && ((adInfo == null)
        || ((!adInfo.getPlacement().equals(decode(encodedStrings[29], encodedStrings[491] + 1, encodedStrings[16] - 1)))
        && (!adInfo.getPlacement().equals(decode(encodedStrings[29], 326, encodedStrings[16] - 1)))))
        && (metrics.widthPixels < adWidth)) {
      maxWidth = metrics.widthPixels;
    }
    // A ratio above 1 means that side is too big for the screen; the branch fits by whichever side
    // overshoots more.
    float heightRatio = (float) adHeight / maxHeight;
    float widthRatio = (float) adWidth / maxWidth;
    if (heightRatio > widthRatio) {
      // Height overshoots more: height becomes the screen height and width shrinks by the same
      // ratio.
      adWidth = ((int)(adWidth / heightRatio));
      adHeight = maxHeight;
      widthDp = ((int)(adWidth / density));
      heightDp = ((int)(maxHeight / density));
      StringBuilder builder = new StringBuilder();
      byte lengthKey = encodedStrings[503];
      builder.append(decode(lengthKey, lengthKey | 0x2ad, encodedStrings[75])).append(heightRatio)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(widthRatio)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(adWidth)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(adHeight)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(widthDp)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(heightDp);
      LogWrap.d();
    } else {
      // Example: the 640 by 100 ad on a 600 pixel wide screen gives a width ratio of about 1.067
      // against a height ratio of 1.0, so adWidth becomes 600, adHeight becomes 93, widthDp 300
      // and heightDp 46. When both ratios are 1 this branch leaves the size unchanged.
      adWidth = maxWidth;
      adHeight = ((int)(adHeight / widthRatio));
      widthDp = ((int)(maxWidth / density));
      heightDp = ((int)(adHeight / density));
      new StringBuilder().append(decode(encodedStrings[37], 880, encodedStrings[53])).append(heightRatio)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(widthRatio)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(adWidth)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(adHeight)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(widthDp)
              .append(decode(-encodedStrings[151], 908, -encodedStrings[445])).append(heightDp);
      LogWrap.d();
    }
  }

  final String getBannerType() {
    return bannerType;
  }

  final int getAdRefreshTime() {
    return refreshTime;
  }

  final String getPlacementType() {
    return placementType;
  }

  final int getAdWidth() {
    return adWidth;
  }

  final int getAdHeight() {
    return adHeight;
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      // Only a press decides routing; later events in the gesture fall through to the normal
      // dispatch.
      if ((ev.getAction() == MotionEvent.ACTION_DOWN)
          && ((vastAd)
          || ((adInfo != null)
          && ((adInfo.getPlacement().equals(decode(encodedStrings[29], encodedStrings[491] + 1, encodedStrings[16] - 1)))
          || (adInfo.getPlacement().equals(decode(encodedStrings[29], 326, encodedStrings[16] - 1))))))) {
        // The distance from the bottom of the screen to the touch is compared with the banner
        // height, because the player is pinned to the bottom edge.
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int touchY = (int)ev.getRawY();
        int bannerHeight = adHeight;
        new StringBuilder().append(decode(encodedStrings[16] - 1, 908, encodedStrings[907])).append(heightPixels)
                .append(decode(encodedStrings[247], 271, -encodedStrings[445])).append(touchY)
                .append(decode(-encodedStrings[1229], 1125, -encodedStrings[998])).append(bannerHeight);
        LogWrap.d();
        new StringBuilder().append(decode(encodedStrings[16], 991, encodedStrings[171])).append(heightPixels - touchY);
        LogWrap.d();
        // Touches above the banner area are passed through
        if (heightPixels - touchY <= bannerHeight) {
          new StringBuilder().append(decode(encodedStrings[167] - 1, 800, encodedStrings[171])).append(touchY)
                  .append(decode(encodedStrings[37], 775, -encodedStrings[998])).append(bannerHeight);
          LogWrap.d();
          return super.dispatchTouchEvent(ev);
        }
        // Returning false on the press leaves the rest of the gesture to the views behind this
        // one. Example: screen 1920, banner 200, a press at y 1800 is 120 from the bottom and is
        // handled, one at y 1000 is 920 away and is not.
        return false;
      }
    } catch (Exception e) {
      LogWrap.w(decode(-encodedStrings[70], 380, encodedStrings[65]), e);
    }
    return super.dispatchTouchEvent(ev);
  }

  protected static boolean isWindowVisible() {
    return windowVisible;
  }

  public final HandlerAdListener getMessageHandler() {
    return messageHandler;
  }

  /**
   * Records each current child for later removal by message code 2. The fade from
   * createFadeAnimation serves only as a test and is not started here, so children are recorded
   * only when fades are enabled.
   */
  final void collectChildViews() {
    int childCount;
    if ((childCount = getChildCount()) > 0) {
      AlphaAnimation animation = createFadeAnimation(true);
      for (int index = 0; index < childCount; index++) {
        if ((animation != null) && (getChildAt(index) != null)) {
          viewsToRemove.add(getChildAt(index));
        }
      }
    }
  }

  /**
   * Fade-out goes from opaque to clear in 700 ms, fade-in from clear to opaque in 1200 ms; null
   * comes back when animationType does not match the enabled value.
   */
  final AlphaAnimation createFadeAnimation(boolean fadeOut) {
    AlphaAnimation animation = null;
    if (fadeOut) {
      if ((animationType != null) && (animationType.equals(decode(encodedStrings[503], encodedStrings[503] | 0x104, encodedStrings[109])))) {
        animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(700L);
      }
    }
    else if ((animationType != null) && (animationType.equals(decode(encodedStrings[503], encodedStrings[503] | 0x104, encodedStrings[109])))) {
      animation = new AlphaAnimation(0.0F, 1.0F);
      animation.setDuration(1200L);
    }
    return animation;
  }

  /**
   * Removes the given group from its parent, hides this view through the handler, applies the
   * refresh period (45 s when zero or negative) and destroys the web view. onCloseListener fires
   * for any non-null group, even one that has no parent.
   */
  protected final void closeBanner(ViewGroup viewGroup, int refreshSeconds) {
    try {
      if (viewGroup != null) {
        ViewGroup containerView;
        if ((containerView = (ViewGroup)viewGroup.getParent()) != null) {
          containerView.removeView(viewGroup);
          handler.sendEmptyMessage(View.GONE);
          if (refreshSeconds <= 0) {
            refreshSeconds = 45;
          }
          setRefreshTime(refreshSeconds);
          if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            decode(encodedStrings[247], 1237, encodedStrings[16] - 1);
            LogWrap.d();
          }
        }
        messageHandler.onCloseListener();
      }
    } catch (Exception e) {
      LogWrap.e(decode(encodedStrings[295], 430, -encodedStrings[908]), e);
    }
  }

  @Override
  protected final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    try {
      // Only a ready web view showing a JSON banner is resized; VAST players keep the layout set
      // in showVpaidAd.
      if ((!vastAd) && (webView != null) && (webView.isReady()) && (adInfo != null)) {
        updateSize(adInfo.getWidth(), adInfo.getHeight());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
        if ((adInfo.getPlacement().equals(decode(encodedStrings[29], encodedStrings[491] + 1, encodedStrings[16] - 1)))
                || (adInfo.getPlacement().equals(decode(encodedStrings[29], 326, encodedStrings[16] - 1)))) {
          // These placements fill the view instead of using the fitted pixel size.
          params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        updateViewLayout(webView, params);
      }
    } catch (Exception ex) {
      LogWrap.i(decode(-encodedStrings[139], 694, -encodedStrings[908]), ex);
    }
  }

  /**
   * The list is cleared after removal so the same views are not removed a second time.
   */
  private void removeCollectedViews() {
    for (View view : viewsToRemove) {
      removeView(view);
    }
    viewsToRemove.clear();
  }

  /**
   * Runs on the request thread. vastAd is set before parsing, so it stays true even when parsing
   * fails. Parse errors are reported by type: a VastException with its code, invalid XML with its
   * message, any other exception with a fixed message.
   */
  private void loadVastAd(String response) {
    try {
      vastAd = true;
      StringReader reader = new StringReader(response);
      vastParser = new XmlParser(reader);
      XmlParser.Creative creative = (XmlParser.Creative) vastParser.getCompanionAds()
              .get(decode(encodedStrings[483], 956, encodedStrings[21]));
      HashMap mediaFile = (HashMap) creative.getMediaFiles().get(decode(encodedStrings[553] - 1, 729, encodedStrings[21]));
      final String mediaUrl = mediaFile.get(decode(encodedStrings[553] - 1, 875, -encodedStrings[284])).toString();
      String mediaType = mediaFile.get(decode(encodedStrings[553], 640, encodedStrings[65])).toString();
      if (mediaUrl != null && !mediaUrl.equals("")) {
        // Media of any type other than the one compared here is streamed from its URL at once;
        // only that type is downloaded first.
        if (mediaType == null || !mediaType.equals(decode(encodedStrings[167] - 1, 260, encodedStrings[154]))) {
          new StringBuilder().append(decode(encodedStrings[527], 349, -encodedStrings[70])).append(mediaUrl);
          LogWrap.d();
          handler.post(new Runnable() {
            public void run() {
              showVpaidAd(mediaUrl);
            }
          });
          return;
        }
        // Further requests are blocked while the media downloads. The success and failure paths of
        // showVpaidAd set this flag again, as does a download that cannot start.
        readyForRequest = false;
        try {
          // The media file is downloaded to external storage before playback
          String externalStorageState = Environment.getExternalStorageState();
          // The storage state must equal one value and differ from another before a download is
          // tried; otherwise the state is reported as an ad error and requests are allowed again.
          boolean storageWritable = externalStorageState.equals(decode(stringSeed >>> 2, 664, encodedStrings[22]))
                  && !externalStorageState.equals(decode(encodedStrings[167], 1187, encodedStrings[22]));
          if (!storageWritable) {
            byte lengthKey = encodedStrings[21];
            String message = new StringBuilder().append(decode(lengthKey, lengthKey | 0x363, encodedStrings[907]))
                    .append(externalStorageState).toString();
            messageHandler.onAdError(message);
            readyForRequest = true;
          } else {
            TaskCallback downloadTask = new TaskCallback() {
              public void launchNewHttpTask() {
                setLoading(true);
                new Thread(new Runnable() {
                  public void run() {
                    // The file takes the last path segment of the URL, so a URL ending in clip.mp4
                    // is saved as clip.mp4 in the app's external Movies directory.
                    File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                        Uri.parse(mediaUrl).getLastPathSegment());
                    String path = HttpTask.download(mediaUrl, file);
                    // loading stays true for the whole download, which keeps getAd from starting a
                    // new request meanwhile.
                    setLoading(false);
                    callback(path);
                  }
                }).start();
              }
              public void callback(final String filePath) {
                handler.post(new Runnable() {
                  public void run() {
                    // A null path means the download gave no file, and the player falls back to
                    // streaming the original URL.
                    showVpaidAd(filePath != null ? filePath : mediaUrl);
                  }
                });
              }

              public void setLoading(boolean status) {
                loading = status;
              }

              public void setPending(boolean status) {
                pending = status;
              }
            };
            // A failed network check jumps to the catch below, which sets readyForRequest again so
            // requests can resume.
            HttpPostTask.checkNetwork(getContext());
            downloadTask.launchNewHttpTask();
          }
        } catch (Exception e) {
          LogWrap.e(decode(encodedStrings[823], 596, encodedStrings[65]), e);
          readyForRequest = true;
          return;
        }
      } else {
        LogWrap.w(decode(-encodedStrings[908], 942, encodedStrings[16] - 1) + mediaUrl);
      }
    } catch (XmlParser.VastException e) {
      messageHandler.onAdErrorCode(e.getCode(), e.getMessage());
      LogWrap.w(e.getMessage());
    } catch (XmlParser.InvalidVastXML xml) {
      messageHandler.onAdError(xml.getMessage());
      LogWrap.i(decode(encodedStrings[167] - 1, 952, encodedStrings[154]), xml);
    } catch (Exception e) {
      messageHandler.onAdError(decode(encodedStrings[80], 1046, encodedStrings[16] - 1));
      LogWrap.i(decode(encodedStrings[167] - 1, 952, encodedStrings[154]), e);
    } catch (Throwable e) {
      messageHandler.onAdError(e.getMessage());
      LogWrap.w(decode(-encodedStrings[1229], encodedStrings[21], encodedStrings[154]), e);
    }
  }

  /**
   * Runs on the request thread. The size is computed before showBannerAd is posted, so widthDp and
   * heightDp are ready when the web view is built; the ad's own refresh period is applied
   * afterwards. A JSON error counts as no ad, an IOException reports the AdInfo error code and
   * message.
   */
  private void loadJsonAd(JSONObject response) {
    try {
      vastAd = false;
      adInfo = null;
      adInfo = new AdInfo(activity, response);
      adInfo.parse();
      updateSize(adInfo.getWidth(), adInfo.getHeight());
      handler.post(new Runnable() {
        public void run() {
          showBannerAd();
        }
      });
      setRefreshTime(adInfo.getRefreshTime());
    } catch (IOException e) {
      LogWrap.e(decode(encodedStrings[247], 1136, -encodedStrings[192]) + e.getMessage());
      messageHandler.onAdErrorCode(adInfo.getErrorCode(), adInfo.getErrorMessage());
    } catch (JSONException e) {
      LogWrap.w(decode(encodedStrings[53], 321, encodedStrings[527]) + e.getMessage());
      messageHandler.noAdListener();
    } catch (Exception e) {
      messageHandler.onAdError(decode(stringSeed >>> 2, 700, -encodedStrings[908]) + e.getMessage());
    }
  }

  /**
   * setBackground exists from API 16; older devices use setBackgroundDrawable, and a failure is
   * ignored.
   */
  private void restoreBackground() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        setBackground(defaultBackground);
      } else {
        setBackgroundDrawable(defaultBackground);
      }
    } catch (Exception e) {
      // resetting the background is best effort
    }
  }

  /**
   * Runs on the handler's thread through a post. Returns without changes when the window is not
   * visible. With a parsed VAST reply it builds a full-width player sized from the ad parameters;
   * without one it clears the view, hides it and allows requests again.
   */
  private void showVpaidAd(String mediaUri) {
    try {
      if (!windowVisible) {
        byte lengthKey = encodedStrings[186];
        LogWrap.e(decode(lengthKey, lengthKey | 0x220, encodedStrings[148]));
        return;
      }
      restoreBackground();
      if (vastParser != null) {
        readyForRequest = false;
        int screenWidth = AdInfo.getScreenWidthDp(activity);
        XmlParser.AdParamsParser adParams = ((XmlParser.Creative) vastParser.getCompanionAds()
                .get(decode(encodedStrings[483], 956, encodedStrings[21]))).getAdParams();
        // The content bar height is added only when the content bar value is positive; for example
        // a 250 player with a 30 bar gives 280 dp.
        int playerHeight = adParams.getPlayerHeight();
        if (adParams.getContentBar() > 0) {
          playerHeight += adParams.getContentBarHeight();
        }
        new StringBuilder().append(decode(-encodedStrings[70], 746, encodedStrings[83])).append(playerHeight);
        LogWrap.d();
        updateSize(screenWidth, playerHeight);
        try {
          if (vpaidLayout != null) {
            detachViewFromParent(vpaidLayout);
            removeDetachedView(vpaidLayout, false);
            decode(encodedStrings[393], 770, encodedStrings[295]);
            LogWrap.d();
          }
        } catch (Exception e) {
          decode(-encodedStrings[908], 658, encodedStrings[156]);
          LogWrap.d();
        }
        vpaidLayout = new VpaidLayout(activity, vastParser, handler, Uri.parse(mediaUri), this, null);
        // These messages go to the handler this method already runs on, so they are processed only
        // after it returns, when viewsToRemove holds the old children and the new layout has been
        // added.
        handler.sendEmptyMessage(View.VISIBLE);
        handler.sendEmptyMessage(2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, adHeight);
        // This pins the player to the bottom edge, matching the touch test in dispatchTouchEvent.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, 0, 0, 0);
        vpaidLayout.setPadding(0, 0, 0, 0);
        vpaidLayout.setLayoutParams(params);
        // Collected before addView, so the new player is not among the views removed by the queued
        // code 2.
        collectChildViews();
        addView(vpaidLayout);
        vpaidLayout.start();
        LogWrap.i(decode(encodedStrings[393], 721, encodedStrings[16] - 1));
        messageHandler.onAdLoadingListener();
        return;
      }
      removeAllViews();
      byte lengthKey = encodedStrings[907];
      int offsetKey = lengthKey - 3;
      LogWrap.i(decode(lengthKey, offsetKey, offsetKey | 0x15));
      setVisibility(View.GONE);
      readyForRequest = true;
    } catch (Exception e) {
      vastAd = false;
      LogWrap.w(decode(encodedStrings[1002], 157, encodedStrings[156]), e);
      readyForRequest = true;
    }
  }

  /**
   * Runs on the handler's thread through a post. Needs either markup or a URL in adInfo; the old
   * web view is detached and destroyed before the new one is built from the current dp size.
   */
  private void showBannerAd() {
    try {
      if (!windowVisible) {
        byte lengthKey = encodedStrings[186];
        LogWrap.e(decode(lengthKey, lengthKey | 0x220, encodedStrings[148]));
        return;
      }
      restoreBackground();
      if (adInfo != null) {
        if (adInfo.getAdMarkup().isEmpty() && adInfo.getAdUrl().isEmpty()) {
          LogWrap.e(decode(encodedStrings[1002], 121, -encodedStrings[18]));
          messageHandler.onAdError(decode(-encodedStrings[908], 584, -encodedStrings[192]));
          return;
        }
        try {
          if (webView != null) {
            detachViewFromParent(webView);
            removeDetachedView(webView, false);
            webView.destroy();
            decode(encodedStrings[171], 106, encodedStrings[295]);
            LogWrap.d();
          }
        } catch (Exception e) {
          decode(-encodedStrings[192], 978, encodedStrings[156]);
          LogWrap.d();
        }
        LogWrap.i(decode(encodedStrings[171], 924, encodedStrings[148]));
        webView = new AbstractWebView(activity, widthDp, heightDp, handler, adInfo, this);
        // Old children are recorded before the new web view is added, so a later code 2 message
        // removes only them.
        collectChildViews();
        AlphaAnimation animation;
        // The new web view fades in only when createFadeAnimation returns an animation, that is
        // when fades are enabled.
        if ((animation = createFadeAnimation(false)) != null) {
          webView.startAnimation(animation);
        }
        addView(webView);
        LogWrap.i(decode(encodedStrings[393], 721, encodedStrings[16] - 1));
        messageHandler.onAdLoadingListener();
        return;
      }
      // With no adInfo the frame is cleared and hidden.
      removeAllViews();
      int lengthKey = -encodedStrings[49];
      int offsetKey = lengthKey | 0x4d6;
      LogWrap.i(decode(lengthKey, offsetKey, offsetKey & 0x3d));
      setVisibility(View.GONE);
    } catch (Exception e) {
      LogWrap.i(decode(encodedStrings[182], 1083, -encodedStrings[908]), e);
    }
  }

  // Rebuilds an obfuscated string by walking the delta table.
  static String decode(int lengthKey, int offsetKey, int startKey) {
    int index = 1274 - offsetKey;
    byte[] table = encodedStrings;
    int value = 118 - startKey;
    int count = 0;
    int length;
    byte[] result = new byte[length = 68 - lengthKey];
    int previous = 0;
    int delta = 0;
    int state;
    // encodedStrings is a static array initialised above, so in practice the table is never null
    // here and decoding starts in state 1.
    if (table == null) {
      previous = value;
      delta = length;
      state = 0;
    } else {
      state = 1;
    }
    while (true) {
      if (state != 0) {
        result[count] = (byte) value;
        if (++count == length) {
          // The high-byte constructor maps each byte b to the char b & 0xff, so every character
          // falls between 0 and 255.
          return new String(result, 0).intern();
        }
        previous = value;
        index++;
        delta = table[index];
        state = 0;
        continue;
      }
      // The difference is kept in an int and cut back to a byte when stored, so values wrap around
      // outside the byte range.
      value = previous + -delta;
      state = 1;
    }
  }

}
