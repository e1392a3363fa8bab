/*
 * Drives ad requests for an Android SDK: the constructor records one shared instance and listener,
 * then starts a setup validation task whose callback decides whether requests may go ahead.
 * Full-page and 360-banner requests that arrive while validation runs are parked in ADTYPE_MAP,
 * and enableAd replays them once validation succeeds and the EULA is accepted. Full-page requests
 * pass SDK, rate-limit and already-showing checks before FullPageRequest posts them on a
 * background thread. Its callback either caches the reply or hands it to parseAdJson, which
 * dispatches on the ad type to the matching loader. showCachedAd replays cached replies through
 * parseAdJson or a VAST task, results reach the app through the static HandlerAdListener, and log
 * and error strings are rebuilt at run time from byte tables by decode and decodeString.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class Main extends AdControllerBase {
  /**
   * Set when validation reports failure. While it is true, startInterstitialAd and
   * start360BannerAd return without notifying the listener, and only a later successful validation
   * clears it.
   */
  static boolean isIntegrationIssue;

  /**
   * True from the moment a validation task is launched until its callback runs. While it is set,
   * the request methods queue into ADTYPE_MAP instead of acting.
   */
  static boolean isValidationInProgress;

  /**
   * Last constructed instance. The video case of showCachedAd passes it to VastAdTask in place of
   * this.
   */
  static Main main;

  /**
   * Shared listener that every ad path in this class reports to. It is created in the constructor
   * with the Handler made there.
   */
  static HandlerAdListener messageHandler;

  /**
   * Latest validation task, replaced each time launchNewHttpTask runs.
   */
  static SetupValidator validationTask;

  private static Handler handler;

  /**
   * Requests parked during validation, keyed by AdType.toString(). Each queued type maps to true,
   * so repeated requests for one type collapse into a single entry. The 360 banner stores a flag
   * and its Activity under two separate keys, and enableAd replays and clears the map.
   */
  private final HashMap<String, Object> ADTYPE_MAP = new HashMap<String, Object>();

  /**
   * Instance initialisers, including validationListener and ADTYPE_MAP, run right after
   * super(activity), so both are ready when the body uses them. Any exception is swallowed, which
   * can leave the static fields partly set.
   */
  public Main(final Activity activity) {
    super(activity);
    try {
      Logger.logInfo(
          decode(
              -STRING_DATA[915], 630, STRING_DATA[43])
              + HttpConfig.getConfigName());
      main = this;
      // new Handler() binds to the calling thread's Looper, so the constructor needs a thread that
      // has one. Otherwise it throws, and the catch below swallows the error before messageHandler
      // is assigned.
      handler = new Handler();
      Main.messageHandler = new HandlerAdListener(handler);
      // The null check comes after messageHandler exists, so the error can still be reported. With
      // no activity, neither Url nor validation is started.
      if (activity == null) {
        Main.messageHandler.onIntegrationError(
            decode(
                STRING_DATA[4], 668, -STRING_DATA[3]));
        return;
      }
      Url.init(activity);
      // Validation runs asynchronously, and its callback, not this constructor, decides whether
      // queued requests are replayed.
      this.validationListener.launchNewHttpTask();
    } catch (final Exception e) {
      Logger.ignoreError(e.getMessage(), e);
    }
  }

  /**
   * Reached from the validation callback once the SDK is enabled and the EULA accepted. It first
   * replays queued requests, then sends the startup request; exceptions are only logged.
   */
  final void startMain() {
    try {
      this.enableAd();
      new StartupRequest(Main.context).launchNewHttpTask();
    } catch (final Exception e) {
      Logger.logError(e.getMessage());
    }
  }

  /**
   * Callback pair for setup validation: launchNewHttpTask starts the check and onTaskComplete
   * reacts to its Boolean result.
   */
  TaskCallback<Boolean> validationListener = new TaskCallback<Boolean>() {
    @Override
    public final void launchNewHttpTask() {
      // Set before the task starts, so requests arriving during validation are queued rather than
      // sent.
      Main.isValidationInProgress = true;
      Main.validationTask = new SetupValidator(AdControllerBase.context, validationListener,
          Main.messageHandler);
      Main.validationTask.execute();
    }

    @Override
    public final void onTaskComplete(final Boolean result) {
      new StringBuilder("Validation: ").append(result);
      Logger.doNothing();
      // Cleared before startMain, so the requests replayed by enableAd pass the in-progress check
      // instead of being queued again.
      Main.isValidationInProgress = false;
      if (result) {
        Main.isIntegrationIssue = false;
        AdControllerBase.enableSDK(AdControllerBase.context);
        HttpConfig.refreshTimeHash();
        // With the EULA not yet accepted, startMain is not called here, so queued requests stay in
        // ADTYPE_MAP. The dialog is shown only if allowed, not already up, and no ad activity is
        // on screen.
        if (!AdControllerBase.isEulaAccepted(AdControllerBase.context)) {
          if (AdControllerBase.canShowEula(AdControllerBase.context)
              && !AdControllerBase.isEulaShowing() && !AdActivity.isAdShowing()) {
            EulaDialog.showEulaIfNeeded(AdControllerBase.context, Main.messageHandler);
          }
        } else {
          startMain();
        }
      } else {
        // A failed validation blocks later requests and leaves any queued ones unreplayed.
        Main.isIntegrationIssue = true;
      }
    }
  };

  /**
   * Checks run in a fixed order and each failure ends the call. Requests are queued during
   * validation and dropped silently on an integration issue; then come SDK state, rate limit, ad
   * already showing and ad already available, before the network check and the request itself.
   */
  @Override
  public final synchronized void startInterstitialAd(final AdConfig.AdType type) {
    try {
      if (Main.isValidationInProgress) {
        ADTYPE_MAP.put(type.toString(), true);
        return;
      }

      if (Main.isIntegrationIssue) {
        return;
      }

      Logger.logInfo(decode(-STRING_DATA[915], stringKey | 0x20c, STRING_DATA[0])
          + type);

      if (Main.context == null || !isSDKEnabled(Main.context)) {
        Main.messageHandler.onIntegrationError(
            decode(-STRING_DATA[671], 829, 37));
        return;
      }

      // Video and the other types keep separate next-call times, each an absolute time in
      // milliseconds. If the stored value is now + 30000, a request made now is refused with an
      // integration error for another 30 seconds.
      if (type == AdConfig.AdType.video) {
        final long nextVideoCall = getNextVideoAdCallTime(Main.context);
        if (nextVideoCall > System.currentTimeMillis()) {
          Main.messageHandler.onIntegrationError(
              decode(-STRING_DATA[94], 480, STRING_DATA[4]));
          return;
        }
      } else {
        final long currentAdCallTime = getNextAdCallTime(Main.context);
        if (currentAdCallTime > System.currentTimeMillis()) {
          Main.messageHandler.onIntegrationError(
              type + decode(STRING_DATA[51], STRING_DATA[51] | 0xfd, stringKey | 0x28));
          return;
        }
      }

      if (AdActivity.isAdShowing()) {
        Main.messageHandler.onAdError(
            decode(STRING_DATA[88] - 1, 798, -STRING_DATA[671]));

        return;
      }

      // A type that already has an ad available is not requested again; the listener gets an ad
      // error instead.
      if (isAdAvilable(type)) {
        Main.messageHandler.onAdError(
            type + decode(STRING_DATA[51], STRING_DATA[51] | 0x2d9, stringKey | 0x28));
        return;
      }

      // FullPageRequest stamps the next-call time and posts the request on its own thread, so this
      // method returns before any reply arrives.
      final FullPageRequest adRequest = new FullPageRequest(this, type);

      // Exceptions from the network check end the request here; the outer catch logs them and
      // tells the listener.
      HttpPostTask.checkNetwork(Main.context);
      adRequest.launchNewHttpTask();
      return;

    } catch (final Exception e) {
      Logger.logErrorWithThrowable(decode(
          STRING_DATA[81] - 1, stringKey | 0x160, STRING_DATA[265]), e);
      Main.messageHandler.onAdError(e.getMessage());
    }
  }

  /**
   * Dispatches a reply by its content. Replies lacking one marker string, or any reply on API
   * level 7 or lower, are read as JSON; the rest go to VastAdTask.loadFromJson. It is called for
   * fresh replies when caching is off and for cached replies from showCachedAd.
   */
  @Override
  protected final synchronized void parseAdJson(final String json) {
    try {
      if (!json.contains(decode(-STRING_DATA[186], stringKey | 0x268, -STRING_DATA[1]))
          || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
        final JSONObject object = new JSONObject(json);
        // Absent fields default to 0 or the empty string, so a reply without an error code is
        // treated as code 0 and reaches dispatchError.
        final int errorCode = object.isNull(decode(STRING_DATA[71], 350, STRING_DATA[1019])) ? 0
                : object.getInt(decode(STRING_DATA[71], 350, STRING_DATA[1019]));
        final String message = object.isNull(decode(STRING_DATA[1019], 912, -STRING_DATA[938])) ? "" : object
            .getString(decode(STRING_DATA[1019], 912, -STRING_DATA[938]));
        final String adType = object.isNull(decode(STRING_DATA[37] - 1, 793, STRING_DATA[1019])) ? "" : object
            .getString(decode(STRING_DATA[37] - 1, 793, STRING_DATA[1019]));
        // Only code 200 with a non-empty type is loaded. Any other combination, such as 200 with
        // no type, goes to dispatchError with the code and message.
        if ((errorCode == 200) && !adType.equals("")) {
          if (adType.equalsIgnoreCase(decode(STRING_DATA[88] - 1, 349, STRING_DATA[850]))) {
            AppWallDialog.loadAd(Main.context, object, Main.messageHandler);
          } else {
            // These four overlay comparisons are case-sensitive, unlike the other type checks
            // here, which use equalsIgnoreCase.
            if ((adType.equals(decode(stringKey | 0x2c, stringKey | 0x270, STRING_DATA[113])))
                || (adType.equals(decode(STRING_DATA[89], STRING_DATA[89] | 0x8b, STRING_DATA[440])))
                || (adType.equals(decode(STRING_DATA[89], 478, STRING_DATA[440])))
                || (adType.equals(decode(STRING_DATA[89], STRING_DATA[89] | 0x24b, STRING_DATA[440])))) {
              OverlayController.loadAd(Main.context, object, Main.messageHandler);
            } else {
              if (adType.equalsIgnoreCase(decode(STRING_DATA[81], stringKey | 0x2b0, STRING_DATA[850]))) {
                AppWallTask.loadAd(Main.context, object, Main.messageHandler);
              } else {
                if (!adType.equals("")
                    && adType.equalsIgnoreCase(decode(STRING_DATA[673], 138, STRING_DATA[440]))) {
                  new MraidAdLoader(Main.context, object, Main.messageHandler);
                } else {
                  // Code 200 with an unrecognised type is logged and reported as no ad rather than
                  // as an error.
                  Logger.logInfo(
                      decode(-STRING_DATA[915], -STRING_DATA[915] | 0x154, stringKey | 0x28) + adType);
                  Main.messageHandler.noAdListener();
                }
              }
            }
          }
        } else {
          Main.messageHandler.dispatchError(errorCode, message);
        }
      } else {
        // Non-JSON path: the VAST task parses the reply itself and reports through the same
        // listener.
        final VastAdTask vastTask = new VastAdTask(Main.context, this, Main.messageHandler);
        vastTask.loadFromJson(json, true);
      }
    } catch (final JSONException e) {
      // JSONException is caught ahead of the general Exception clause. Both log and report the
      // message as an ad error, so parse failures never propagate to callers.
      Logger.logErrorWithThrowable(decode(STRING_DATA[81] - 1, stringKey | 0x280, STRING_DATA[66] + 1), e);
      Main.messageHandler.onAdError(e.getMessage());
    } catch (final Exception e) {
      Logger.logErrorWithThrowable(decode(STRING_DATA[81] - 1, (STRING_DATA[81] - 1) | 0xa, -STRING_DATA[296]), e);
      Main.messageHandler.onAdError(e.getMessage());
    }
  }

  /**
   * Adds a banner view at the bottom of the activity's content. Requests made during validation
   * are queued with their Activity; otherwise integration, display and SDK checks run before the
   * view is built.
   */
  @Override
  public final synchronized void start360BannerAd(final Activity activity) {
    try {
      if (activity == null) {
        Main.messageHandler.onIntegrationError(
            decode(STRING_DATA[88] - 1, 574, 58));
        return;
      }

      if (!(activity instanceof Activity)) {
        Main.messageHandler.onIntegrationError(
            decode(STRING_DATA[88] - 1, 692, STRING_DATA[60]));
        return;
      }

      // An out-of-range placement id is reported but does not stop the request. The valid range is
      // 0 to 100 inclusive, and anything outside it is reset to 0 before processing continues.
      if (AdConfig.getPlacementId() < 0 || AdConfig.getPlacementId() > 100) {
        Main.messageHandler.onIntegrationError(
            decode(-STRING_DATA[915], 970, STRING_DATA[24]));
        AdConfig.setPlacementId(0);
      }

      // Queued before the integration-issue check, so a request made during validation is stored
      // whatever that flag holds.
      if (Main.isValidationInProgress) {
        ADTYPE_MAP.put(
            decode(STRING_DATA[37], 130, STRING_DATA[12]), true);
        ADTYPE_MAP.put(
            decode(STRING_DATA[37] - 1, 722, STRING_DATA[667]), activity);
        return;
      }

      Logger.logInfo(
          decode(-STRING_DATA[915], 292, -STRING_DATA[3]));
      if (Main.isIntegrationIssue) {
        return;
      }

      // Checks AbstractAdView's showing state, rather than the AdActivity state the full-page
      // paths use.
      if (AbstractAdView.isAdShowing()) {
        Main.messageHandler.onAdError(
            decode(STRING_DATA[88], 1050, STRING_DATA[51]));
        return;
      }

      if (!isSDKEnabled(activity)) {
        Main.messageHandler.onAdError(
            decode(-STRING_DATA[671], 829, 37));
        return;
      }

      // The next 360 call time is set before the finishing check and the layout, so it is advanced
      // even when no view ends up being added.
      setNext360AdCallTime();

      final String adType = decode(STRING_DATA[458], 625, STRING_DATA[440]);

      // A finishing activity gets only a log warning; the listener hears nothing.
      if (activity.isFinishing()) {
        Logger.logWarning(decode(STRING_DATA[88] - 1, STRING_DATA[47], STRING_DATA[88]));
        return;
      }
      try {
        final RelativeLayout rootView = new RelativeLayout(activity);
        final int adImageHeight = DisplayUtil.getBannerHeight(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The outer layout fills the width at the bottom, and the ad view takes the banner height,
        // bottom-centred inside it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, adImageHeight);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // remove360BannerAd finds the banner container by this id, so both must keep the same
        // value.
        rootView.setId(70700);
        rootView.addView(new AbstractAdView(activity, adType), bannerParams);
        activity.addContentView(rootView, params);
      } catch (final Exception e) {
        // Layout failures are logged as errors here, while failures earlier in the method reach
        // the outer catch and are logged as warnings. Neither path notifies the listener.
        Logger.logErrorWithThrowable(decode(STRING_DATA[81] - 1, (STRING_DATA[81] - 1) | 0x198, STRING_DATA[996]), e);
      }
    } catch (final Exception e) {
      Logger.logWarningWithThrowable(decode(STRING_DATA[81] - 1, 370, STRING_DATA[18]), e);
    }
  }

  /**
   * Shows an ad already stored by the caching path, and reports problems by throwing, unlike
   * startInterstitialAd. The precondition checks throw IllegalStateException, missing cache
   * entries throw IOException, and the catch below rewraps all of them.
   */
  @Override
  public final synchronized void showCachedAd(final AdConfig.AdType type) throws Exception {
    try {
      if (AdControllerBase.isEulaShowing()) {
        throw new IllegalStateException(decode(
            STRING_DATA[81] - 1, 420, STRING_DATA[66] + 1));
      }

      // type must be checked before the switch, since switching on a null enum throws
      // NullPointerException.
      if (Main.context == null || type == null) {
        throw new IllegalStateException(decode(
            STRING_DATA[4], 768, STRING_DATA[66] + 1));
      }

      if (!isSDKEnabled(Main.context)) {
        throw new IllegalStateException(decode(
            -STRING_DATA[671], 829, 37));
      }

      if (AdActivity.isAdShowing()) {
        throw new IllegalStateException(decode(
            STRING_DATA[88] - 1, 798, -STRING_DATA[671]));
      }

      // Network problems surface here as an exception and go through the same rewrapping catch.
      HttpPostTask.checkNetwork(Main.context);

      String json;
      switch (type) {
        case interstitial:
          json = getJson(AdConfig.AdType.interstitial);
          // An empty or missing cached reply is deleted before the throw, so a later call will not
          // find the same entry.
          if (json == null || json.equals("")) {
            deleteJson(type);
            throw new IOException(decode(
                -STRING_DATA[915], 90, STRING_DATA[923]));
          } else {
            // parseAdJson catches its own errors and reports them to the listener, so a bad cached
            // reply does not make this method throw.
            parseAdJson(json);
          }
          break;
        case appwall:
          json = getJson(AdConfig.AdType.appwall);
          if (json == null || json.equals("")) {
            deleteJson(type);
            throw new IOException(decode(
                STRING_DATA[88] - 1, 140, stringKey | 0x2c));
          } else {
            parseAdJson(json);
          }
          break;
        case smartwall:
          json = getJson(AdConfig.AdType.smartwall);
          if (json == null || json.equals("")) {
            deleteJson(type);
            throw new IOException(decode(
                -STRING_DATA[671], 177, STRING_DATA[673]));
          } else {
            // Same content test as parseAdJson. A cached smartwall reply that carries the marker
            // on a newer API level is shown from the separately cached video data instead of being
            // parsed.
            if ((!json.contains(decode(-STRING_DATA[186], stringKey | 0x268, -STRING_DATA[1])))
                || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)) {
              parseAdJson(json);
            } else {
              // getVideoAdJson returns the cached video at index 0 and its click URL at index 1,
              // and both must be non-empty.
              final String[] data = getVideoAdJson();
              final String video = data[0];
              final String clickUrl = data[1];
              if ((video == null) || (video.equals(""))
                  || (clickUrl == null) || (clickUrl.equals(""))) {
                deleteJson(type);
                Logger.logError(decode(
                    -STRING_DATA[671], 1132, -STRING_DATA[296]));

                throw new IOException(decode(
                    -STRING_DATA[671], 177, STRING_DATA[673]));
              } else {
                final VastAdTask vastAdTask = new VastAdTask(Main.context, this, Main.messageHandler);
                vastAdTask.loadFromCache(video, clickUrl);
              }
            }
          }
          break;
        case overlay:
          json = getJson(AdConfig.AdType.overlay);
          if ((json == null) || (json.equals(""))) {
            deleteJson(type);
            throw new IOException(decode(stringKey | 0x2c, stringKey | 0x218, stringKey | 0x2c));
          } else {
            parseAdJson(json);
          }
          break;
        case video:
          final String[] videoData = getVideoAdJson();
          final String video = videoData[0];
          final String clickUrl = videoData[1];
          if ((video == null) || (video.equals("")) || (clickUrl == null) || (clickUrl.equals(""))) {
            // The video case clears its data with deleteVideoJson rather than deleteJson.
            deleteVideoJson();
            throw new IOException(decode(
                -STRING_DATA[94], 937, STRING_DATA[996]));
          } else {
            final VastAdTask vastAdTask = new VastAdTask(Main.context, main, Main.messageHandler);
            vastAdTask.loadFromCache(video, clickUrl);
          }
          break;
        case landing_page:
          json = getJson(AdConfig.AdType.landing_page);
          if (json == null || json.equals("")) {
            deleteJson(type);
            throw new IOException(decode(
                STRING_DATA[1099], 214, stringKey | 0x28));
          } else {
            parseAdJson(json);
          }
          break;
        // Types with no cache handling fall here and always throw.
        default:
          throw new IOException(decode(
              -STRING_DATA[915], -STRING_DATA[938], STRING_DATA[130]));
      }
    } catch (final Exception e) {
      Logger.logError(decode(STRING_DATA[81] - 1, 874, STRING_DATA[1099]) + e.getMessage());
      // Rewrapping keeps only the message, so callers receive a plain Exception without the
      // original type or stack trace.
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Replays requests queued during validation in a fixed order: smartwall, overlay, appwall,
   * video, landing_page, interstitial, then the 360 banner. It runs after isValidationInProgress
   * is cleared, so each call proceeds rather than re-queuing.
   */
  protected final void enableAd() {
    try {
      decode(STRING_DATA[81] - 1, 918, -STRING_DATA[449]);
      Logger.doNothing();
      if (ADTYPE_MAP.containsKey(AdConfig.AdType.smartwall.toString())) {
        startInterstitialAd(AdConfig.AdType.smartwall);
      }
      if (ADTYPE_MAP.containsKey(AdConfig.AdType.overlay.toString())) {
        startInterstitialAd(AdConfig.AdType.overlay);
      }
      if (ADTYPE_MAP.containsKey(AdConfig.AdType.appwall.toString())) {
        startInterstitialAd(AdConfig.AdType.appwall);
      }
      if (ADTYPE_MAP.containsKey(AdConfig.AdType.video.toString())) {
        startInterstitialAd(AdConfig.AdType.video);
      }
      if (ADTYPE_MAP.containsKey(AdConfig.AdType.landing_page.toString())) {
        startInterstitialAd(AdConfig.AdType.landing_page);
      }
      if (ADTYPE_MAP.containsKey(AdConfig.AdType.interstitial.toString())) {
        startInterstitialAd(AdConfig.AdType.interstitial);
      }
      if (ADTYPE_MAP.containsKey(
          decode(
              STRING_DATA[37], 130, STRING_DATA[12]))) {
        // The Activity stored at queue time is passed back; the map holds a reference to it until
        // the clear below.
        start360BannerAd((Activity) ADTYPE_MAP.get(
            decode(STRING_DATA[37] - 1, 722, STRING_DATA[667])));
      }
      // The replay methods catch their own exceptions, so one failing request does not skip this
      // clear.
      ADTYPE_MAP.clear();
    } catch (final Exception e) {
      Logger.ignoreError(decode(STRING_DATA[81] - 1, 598, -STRING_DATA[602]), e);
    }
  }

  /**
   * Removes any loading image and the banner container from the activity, then tells the listener
   * the banner closed.
   */
  @Override
  public final void remove360BannerAd(final Activity activity) {
    ImageView loadingImage;
    // Any failure here, including a null activity, is swallowed so the container removal below
    // still runs.
    try {
      FrameLayout topLayout;
      topLayout = (FrameLayout) activity.findViewById(android.R.id.content);
      loadingImage = (ImageView) topLayout.findViewById(439759797);
      if (loadingImage != null) {
        topLayout.removeView(loadingImage);
      }
    } catch (Throwable t) {

    }
    try {
      if (activity != null) {
        // Finds the container added by start360BannerAd through its fixed id and detaches it from
        // whatever parent holds it.
        final RelativeLayout rootView = (RelativeLayout) activity
            .findViewById(70700);
        if (rootView != null) {
          final ViewGroup vg = (ViewGroup) rootView.getParent();
          vg.removeView(rootView);
        }
      }
      // The close callback fires whenever a listener exists, whether or not a banner was found and
      // removed.
      if (Main.messageHandler != null) {
        Main.messageHandler.onCloseListener();
      }
    } catch (final Exception e) {
      Logger.logError(decode(STRING_DATA[81] - 1, stringKey | 0x138, STRING_DATA[145]));
    }
  }

  /**
   * Byte table behind decode. Its entries also serve as arguments to decode calls throughout this
   * class, so changing any value changes many strings.
   */
  private final static byte[] STRING_DATA;
  static {
    final byte[] bytes = new byte[] {
        70, -78, -36, -59, 35, 18, -10, 14, -12, 12, 6, -88, 74, 11, -82, 74, 6, -77, 71,
        4, 6, -4, 11, -10, 2, 6, -6, -70, 84, 2, -18, 20, -14, -68, 84, -3, -78, 66, 4, -67, 74, 11, -82, 69, 6, 11,
        -15, -1, 18, -13, 2, 0, 46, 1, -2, 4, -81, 74, 6, -77, 52, 27, -11, 18, 3, -83, 56, 11, 12, 1, -75, 83, -12,
        15, -2, 0, 0, 6, -13, -42, -25, 38, 9, -20, 12, -2, -4, -67, 34, 36, -15, 38, -8, -10, -54, 38, 7, -14, 14,
        2, 2, -10, 12, -10, -7, 12, -75, 66, 4, -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6,
        -68, 74, 6, -77, 68, -1, 3, 6, -2, 0, 14, 1, -8, 14, -62, 4, -5, -6, 11, 48, 1, 8, -21, 12, 1, -75, 66, 4,
        -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, -2,
        21, 27, -11, 18, 3, -28, 11, 12, 1, -75, 66, 4, -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2,
        11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 22, 14, -9, 6, 6, -6, 10, -14, 7, -1, -68, 66, 4, -67, 74, 11,
        -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 68, -1, 12, 1, -6,
        0, -67, 67, 4, 2, 10, 4, -12, -68, 18, 0, -15, 84, -13, -1, 17, -70, -11, 83, -12, 13, 5, -15, 15, 2, -83,
        74, -1, 8, 2, 4, -12, 0, -53, 38, -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -70, 20, 4, -5, -15, 34, 4, -21,
        1, 1, 1, 1, 46, 1, -2, 4, -81, 88, -14, 2, 4, -6, -68, 83, -12, 9, 3, 8, -12, 6, -6, -70, 67, 0, 14, 1, -8,
        14, -81, 20, 4, -5, -15, 66, 4, -53, 23, 2, -18, 20, 2, -1, 46, 1, -2, 4, -81, 74, 6, -77, 84, 2, -18, 18,
        3, -50, 36, 46, 1, -2, 4, -81, 74, 6, -77, 20, 4, -5, 38, 9, -20, 12, -2, -4, -67, 66, 4, -67, 85, 6, -8,
        -10, -68, 69, 2, 8, -2, 14, -16, 14, -12, 0, -67, 74, 6, -77, 52, 27, -11, 18, 3, -28, 11, 12, 1, -49, -25,
        17, -8, -10, -32, 74, 11, -82, 84, -10, 8, 9, -13, 6, -6, -70, 80, 0, -77, 84, -15, 16, -12, 1, 10, -63, 46,
        1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 66, 4, 1, 6, 6, -6, -70, 67, 0,
        14, 1, -8, 14, 0, 1, 20, -4, 2, 11, -78, 66, 4, -67, 68, -1, 12, 1, -6, 0, -67, 67, 4, 2, 10, 4, -12, -68,
        20, -2, -15, 84, -13, -1, 17, -70, -11, 83, -12, 13, 5, -15, 15, 2, -83, 74, -1, 8, 2, 4, -12, 0, -53, 38,
        -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -70, 40, -16, 14, -5, -10, 25, -88, 66, 4, -67, 74, 11, -82, 79, 2,
        6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 35, 18, -10, 14, -12, 12, 6,
        -88, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8, -8, 1, -61, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2,
        -12, 0, -67, 74, 6, -77, 70, -3, 16, -53, -25, 27, -20, 19, 2, 0, 11, 4, -5, -2, -10, 21, 38, -4, 12, -10,
        -7, 12, -2, 11, -9, 6, -6, -44, -25, 46, 1, -2, 4, -81, 74, 6, -77, 52, 27, -11, 18, 3, -83, 56, 11, 12, 1,
        -75, 75, 10, -3, 0, -51, -25, 45, 0, 7, -14, 20, -3, -83, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8,
        -8, 1, -61, 11, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2, 0, 14, -12, 10, -10, 3, -68, 74, 11, -82, 83,
        -12, 13, 5, -11, 10, -12, 0, -53, 3, 18, -10, 14, -12, 12, 6, 66, 4, -67, 66, 22, -20, 9, 4, -10, 2, 11, -6,
        -68, 74, 6, -77, 68, -1, 3, 6, -2, -56, -11, 83, -12, 13, 5, -15, 15, 2, -83, 74, -1, 8, 2, 4, -12, 0, -53,
        45, 0, 7, -14, 20, -3, -83, 80, 4, -81, 34, 36, 17, 6, -8, -10, -68, 74, 11, -82, 79, 8, -8, 1, -61, 4, 17,
        6, -8, -10, 46, 2, 6, -11, -2, 14, -81, 66, 4, -67, 74, 11, -82, 84, -10, 8, 9, -13, 6, -6, -70, 80, 0, -77,
        84, -15, 16, -12, 1, 10, -63, -14, 8, -42, 74, 11, -82, 69, 6, 11, -17, 2, 11, -6, 0, -55, -11, 81, -3, -6,
        -3, 19, -13, -68, 70, 10, -12, 2, 11, -6, -68, 85, -4, -78, 83, -12, -1, 3, 5, 14, -16, -68, 66, 4, 16, -68,
        46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 84, -10, 8, 9, -13, 6, -6,
        -70, 36, 31, 3, 6, -2, -68, 66, 4, -41, -25, -7, 15, 1, -17, 7, -1, 42, -12, 2, 11, -2, 6, -6, -70, 66, 4,
        -67, 71, 13, -2, -1, -76, 46, 21, 16, 20, -4, 2, 11, -78, 66, 4, -67, 74, 11, -82, 79, 2, 6, -83, 66, 22,
        -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 38, 9, -20, 12, -2, -4, -67, 81, -3, -10, 3,
        3, 9, -7, 10, 7, -83, 74, -4, -41, -25, 49, 29, -10, 3, 3, 9, -7, 10, 7, -83, 74, -4, -67, 84, -10, 8, 7,
        -8, -7, -67, 67, 4, -68, 77, -6, 15, 1, -82, 85, -11, -6, 14, -77, 18, 0, 1, -3, -11, 84, -13, 16, 1, -10,
        6, -6, -70, 85, -4, -78, 69, 2, 2, -4, 21, -8, 9, -83, 17, -15, 32, 14, 1, -8, 14, -81, 20, 4, -5, -15, 66,
        4, -67, 73, -6, 19, -82, 67, 4, 1, 10, -77, 74, 6, -4, 12, -10, -7, 12, -2, 18, -20, 0, -67, 66, 12, 7, -12,
        -3, 4, 22, -74, -13, 42, 44, -83, 88, -13, 4, 1, -75, 83, -12, 2, 13, -12, 15, -10, -71, 66, 4, -67, 66, 20,
        -83, 83, -12, 3, 15, -8, -10, 18, -81, 74, 6, 7, -14, 14, 5, -20, 12, -61, 27, -11, 18, 3, -28, 11, 12, 1,
        -75, 87, -12, -4, 2, 11, -78, 88, -21, 19, -82, 79, 2, 6, -83, 68, -1, 3, 6, -2, 0
    };
    STRING_DATA = bytes;
  }

  /**
   * ORed into many decode arguments. With its value 3, stringKey | 0x28 is 43 and stringKey | 0x2c
   * is 47, so changing it shifts every such string.
   */
  private static int stringKey = 3;

  // Each character is the previous one plus the next table byte minus one.
  private static String decode(int value, int offset, final int lengthKey) {
    // The first character is value + 32, and reading starts at table index offset + 5: the +4 here
    // plus the increment before each read.
    value += 32;
    offset += 4;
    final byte[] data = STRING_DATA;
    // The result has 83 - lengthKey characters. A lengthKey of 80 gives three, built from the
    // start value and the next two table bytes, while 83 or more gives a zero or negative length
    // and throws.
    final int length = 83 - lengthKey;
    final byte[] chars = new byte[length];
    final int lastIndex = length - 1;
    int charIndex = 0;
    while (true) {
      chars[charIndex] = (byte) value;
      if (charIndex++ == lastIndex) {
        // The String(byte[], int hibyte) constructor maps each byte to a char with high byte 0,
        // and intern makes equal results share one instance.
        return new String(chars, 0).intern();
      }
      offset++;
      // The sum is an int but is stored as a byte, so each character wraps modulo 256 when
      // written.
      value = value + data[offset] - 1;
    }
  }

  /**
   * One full-page ad request: launchNewHttpTask sends it, and onTaskComplete handles the reply,
   * since HttpPostTask receives this object as its callback. It keeps the controller so replies
   * can be cached or parsed on it.
   */
  static final class FullPageRequest implements HttpTaskCallback {
    final AdConfig.AdType adType;
    final Main main;
    private static final byte[] encodedBytes;
    private static int seedOffset;

    FullPageRequest(Main main, AdConfig.AdType adType) {
      this.main = main;
      this.adType = adType;
    }

    // Builds the ad request for the configured ad type and starts it on a background thread
    public final void launchNewHttpTask() {
      try {
        Url.loadUrls(AdControllerBase.context);

        // The next-call time is stamped before the request is built, so it applies even if
        // building or sending fails later.
        AdControllerBase.setNextAdCallTime(AdControllerBase.context);

        String url="";
        switch (adType) {
          case smartwall:
            url = Url.buildUrl(Url.UrlKey.smartwall, decodeString(0x154, encodedBytes[71], -encodedBytes[21]));
            break;
          case overlay:
            url = Url.buildUrl(Url.UrlKey.ol, decodeString(0x87, encodedBytes[339], -encodedBytes[21]));
            break;
          case appwall:
            url = Url.buildUrl(Url.UrlKey.appwall, decodeString(seedOffset | 0x9a, -encodedBytes[151], -encodedBytes[21]));
            break;
          case landing_page:
            url = Url.buildUrl(Url.UrlKey.lp, decodeString(encodedBytes[54] + 0x1, encodedBytes[74], -encodedBytes[21]));
            break;
          case interstitial:
            url = Url.buildUrl(Url.UrlKey.rmi, decodeString(0x107, encodedBytes[74], -encodedBytes[21]));
            break;
          case video:
            // Video bypasses the POST: it stamps its own next-call time and hands the request to
            // VastAdTask, returning before any parameters are built.
            main.setNextVideoAdCall();
            VastAdTask videoTask = new VastAdTask(AdControllerBase.context, main, Main.messageHandler);
            videoTask.launchNewHttpTask();
            return;
          default:
            // An unknown type is reported as an ad error but still sent, using the smartwall URL.
            Main.messageHandler.onAdError((new StringBuilder()).append("Invalid AdType, setting to default: ").append(AdConfig.AdType.smartwall).toString());
            url = Url.buildUrl(Url.UrlKey.smartwall, decodeString(0x154, encodedBytes[71], -encodedBytes[21]));
            break;
        }
        ArrayList listParams = new ArrayList();
        listParams.add(new BasicNameValuePair(decodeString(0x111, seedOffset | 0x19, encodedBytes[29]), decodeString(0xcc, seedOffset | 0x1a, encodedBytes[149] - 1)));
        // Every non-video request carries these parameters. cache mirrors AdConfig's caching flag,
        // which also decides in onTaskComplete whether the reply is stored or shown, and sdk_test
        // is added only in test mode.
        listParams.add(new BasicNameValuePair("supports", (new StringBuilder()).append(HttpConfig.buildDeviceCapabilities(AdControllerBase.context)).toString()));
        listParams.add(new BasicNameValuePair("placement_type", "fullpage"));
        if(AdConfig.isCachingEnabled()){
          listParams.add(new BasicNameValuePair("cache", "1"));
        }
        else {
          listParams.add(new BasicNameValuePair("cache", "0"));
        }
          if (AdConfig.isTestMode()) {
          listParams.add(new BasicNameValuePair("sdk_test", "1"));
        }

        HttpPostTask postTask = new HttpPostTask(AdControllerBase.context, this, listParams, url, 0L, true);
        // The thread is named SmartWall whichever type is requested.
        new Thread(postTask,"SmartWall").start();
        return;
      } catch (Exception e) {
        Logger.logErrorWithThrowable((new StringBuilder()).append("Error while calling ").append(adType).toString(), e);
        Main.messageHandler.onAdError(e.getMessage());
        return;
      }
    }

    /**
     * param must be a String or null, because the cast runs before the try and a
     * ClassCastException would not be caught here.
     */
    public final void onTaskComplete(Object param) {
      //param is json string
      final String json = (String) param;
      Logger.logInfo((new StringBuilder()).append(adType).append(" json: ").append(json).toString());
      try {
        if (json == null) {
          Main.messageHandler.noAdListener();
          return;
        }
        // Replies containing a VAST tag skip JSON handling. With caching on, VastAdTask parses the
        // XML with its second argument true; otherwise the raw reply goes to parseAdJson.
        if (json.contains("<VAST")) {
          if (AdConfig.isCachingEnabled()) {
            VastAdTask videoAdTask = new VastAdTask(AdControllerBase.context, main, Main.messageHandler);
            videoAdTask.parseVastXml(json, true);
            return;
          } else {
            main.parseAdJson(json);
            return;
          }
        }
        final JSONObject jsonAdObject = new JSONObject(json);

        final int statusCode = jsonAdObject.isNull(decodeString(0xc3, 0x42, encodedBytes[339])) ? 0 : jsonAdObject.getInt(decodeString(0xc3, 0x42, encodedBytes[339]));
        final String message = jsonAdObject.isNull(decodeString(encodedBytes[339], encodedBytes[339] | 0x41, encodedBytes[248])) ? "" : jsonAdObject.getString(decodeString(encodedBytes[339], encodedBytes[339] | 0x41, encodedBytes[248]));
        String data = jsonAdObject.isNull(decodeString(encodedBytes[20], encodedBytes[13]-0x1, -encodedBytes[21])) ? "" : jsonAdObject.getString(decodeString(encodedBytes[20], encodedBytes[13]-0x1, -encodedBytes[21]));

        // A reply is accepted only with status 200, a message equal to Success ignoring case, and
        // a non-empty data value. For example, status 200 with message success and empty data
        // still goes to onAdRequestFailed.
        if (statusCode != 200 || !message.equalsIgnoreCase("Success") || data.equals("")) {
          Main.messageHandler.onAdRequestFailed(statusCode, message);
          return;
        }
        // With caching on, the whole reply is stored for showCachedAd and the listener is told it
        // is cached; nothing is shown until showCachedAd is called. A smartwall reply also sets
        // the smartwall flag.
        if (AdConfig.isCachingEnabled()) {
          main.saveJson(adType, json);
          Main.messageHandler.onAdCached(adType);
          if (adType == AdConfig.AdType.smartwall){
            main.setSmartWallAd(true);
            return;
          }
        } else {
          main.parseAdJson(json);
        }

      } catch (Exception e) {
        // Parse errors end here and reach the listener as an ad error.
        Logger.logErrorWithThrowable("Error: ", e);
        Main.messageHandler.onAdError(e.getMessage());
        return;
      }
    }

    /**
     * Produces 72 - padding characters. The first is 115 - seed, and each next one is the previous
     * value minus the table byte at the next index plus 3, reading from index 344 - key. For
     * example, key 0x154 (340) starts reading at index 4, and padding 69 gives three characters.
     */
    private static String decodeString(int key,int padding,int seed){
      int targetIndex = 343-key;
      byte[] tempKey = encodedBytes;
      int keyGeneratorIndex = 115-seed;
      int counter=0;
      int key1Int = 0;
      byte[] returnKey = new byte[72-padding];
      int keyByte = 0x0;
      int keyByteInt = 0x0;
      int doneKeyGeneration;
      if(tempKey == null){
        keyByte = keyGeneratorIndex;
        keyByteInt = targetIndex;
        doneKeyGeneration = 0;
      }
      else{
        doneKeyGeneration = 1;
      }
      while(true){
        if(doneKeyGeneration != 0){
          returnKey[counter] = (byte)keyGeneratorIndex;
          counter += 1;
          targetIndex += 1;
          if(counter == returnKey.length){
            return new String(returnKey,key1Int).intern();
          }
          keyByte = keyGeneratorIndex;
          keyByteInt = tempKey[targetIndex];
          doneKeyGeneration = 0;
          continue;
        }
        // Next character: previous value minus the table byte plus 3, held as an int and truncated
        // to a byte when written.
        keyGeneratorIndex = keyByte - keyByteInt + 0x3;
        doneKeyGeneration = 1;
      }
    }

    static {
          /* encoded byte keys */
      encodedBytes = new byte[] {43, -37, -80, -8, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 29, 10, -50, 31, 43, -33, 41, -46, 13, 37, 8, -39, 5, 17, -45, 25, 32, -34, 63, -46, 13, 20, -42, 29, 5, 8, -37, 49, -31, 47, -42, 15, 37, 7, 3, 4, -10, 3, 12, -10, 22, -18, -2, 12, 14, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 13, 17, -27, 10, 13, 9, -34, 23, 13, 17, -27, 10, 13, 8, -19, 17, 22, -4, -23, 9, 30, -45, 5, 21, 31, -30, -12, 12, 9, -2, 12, -11, 11, 4, -2, 11, 2, 22, -16, 2, 5, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 32, 4, 25, -50, 22, 53, -17, -42, 20, 34, 13, -50, 23, 5, 9, -27, 25, 26, 17, -63, 25, 28, 10, 7, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 50, -36, -15, 12, -7, -8, 19, 6, 17, 20, -34, 11, -19, 67, -58, 21, -6, 26, -32, 26, 30, 4, 20, -33, 5, 8, -21, 20, 5, -30, 8, 42, -31, 47, -42, 15, 37, 7, 3, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 31, -17, 27, -26, 20, 29, 9, -35, 17, 43, -32, -30, 32, 5, 8, -21, 20, 5, -30, 8, 42, -31, 47, -42, 15, 37, 7, 3, 0, -13, -2, 12, 14, 11, -11, 3, 21, -3, 5};
      // seedOffset is ORed into several decodeString arguments. With 36, seedOffset | 0x19 is 61,
      // seedOffset | 0x1a is 62 and seedOffset | 0x9a is 190.
      seedOffset = 36;
    }
  }
}
