package com.ralrelio.sdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog class used while showing the AppWall as interstitial form.
 */
final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Static so the ad data that loadAd stores is still there when AdActivity later builds this
     * dialog. A second loadAd before the dialog is built replaces all five values.
     */
    private final AdActivity activity;

    private final ProgressDialog progressDialog;

    private static String url;

    private static String impressionUrl;

    private static String clickUrl;

    private static String[] clickUrls;

    private static String[] impressionUrls;

    /**
     * Defines custom data to be held up by default web view for javascript to interact with parental logic.
     * Having a contract with such an object, allow notify parent activity of actions taken in web interface.
     */
    Object jsBridge = new Object() {

        /* Enables html to trigger custom events for measuring using this parental javascript interface */
        @JavascriptInterface
        public final void triggerEvent(final String eventName) {

        }

        /* Lets the html close the dialog and finish the hosting activity */
        @JavascriptInterface
        public final void closewin() {
            // WebView calls these methods on its own thread rather than the UI thread, so dismiss
            // is wrapped to make sure finish still runs if it throws.
            try {
                AppWallDialog.this.dismiss();
            } catch (Exception e) {

            }
            AppWallDialog.this.activity.finish();
        }
    };

    private static final byte[] encodedStrings = new byte[]{20, 80, -56, 126, -31, 4, 48, 24, -75,
            -12, 81, -84, 11, -14, -6, 10, -11, 11, -1, 54, 10, -82, 2, 5, 2, -20, 12, 67, -67, -5,
            -2, 66, -75, -13, 82, -75, -7, 76, -47, -22, -15, 3, 1, -1, -16, -3, 68, -38, -5, 78,
            -87, 1, 4, 74, -80, -9, 7, -2, -37, 66, -75, -7, 76, -86, 13, -16, -3, 82, -79, -4, 9,
            -3, 53, 12, -53, -20, -11, 8, -7, -7, 5, 69, -75, 0, -9, -3, -5, 11, -1, 40, -47, -2, 1,
            -5, 80, -75, -7, 76, -35, -49, -2, 23, -12, -13, -2, 74, -84, 11, -16, 1, -1, -1, -7,
            12, 41, 24, -24, -3, 17, -21, -3, 0, -43, 1, 4, -10, 73, -68, -5, 2, -4, -14, -1, 76,
            -87, 1, 4, 74, -80, -9, 7, -2, -11, 1, 4, -10, 10, -5, -5, 2, -4, -14, -1, -36, 16, -2,
            -4, -16, -2, 1, 4, -36, -19, 9, 4, -8, -13, -7, 87, -84, 11, -3, 68, -69, 0, -15, 76,
            -80, -3, -7, 82, -68, -5, 67, -80, -9, 7, -2, 60, -49, -2, 23, -12, -13, -2, 74, -87, 1,
            4, 74, -69, 0, -15, 76, -80, -3, -7, 82, -68, -5, 67, -80, -9, 7, -2, 60, -47, -2, 1, -5,
            80, -75, -7, 76, -35, -49, -2, 23, -12, -13, -2, 74, -76, -11, 2, -1, 50, 24, -17, -2,
            -9, 20, -13, -2, 11, -12, -6, -5, -11, 1, 4, -10, 73, -68, -5, 2, -4, -14, -1, 76, -87,
            1, 4, 74, -80, -9, 7, -2, -17, -2, -9, 20, -13, -2, 9, -5, -49, -2, -9, 20, -13, -2, 74,
            -82, 13, -19, 15, -14, -8, 81, -80, -9, 7, -2, -6, -5, 15, -5, -5, 2, -4, -14, -1, -38,
            -5, 12, -5, 2, -4, -14, -1, 76, -87, 1, 4, 74, -80, -9, 7, -2, -5, -18, -7, 7, 9, 6,
            -16, -2, 16, -8, 0, -49, -2, -9, 20, -13, -2, 74, -71, -15, -2, 1, -5, -11, 1, 4, -10,
            10, -24, 1, 4, -49, -2, -9, 20, -13, -2, -6, -5, -7, 1, 4};

    private static int decodeKey = 87;

    /**
     * Constructor of custom dialog, which handles activity content attached to it, web interface and url to load.
     *
     * @param activity       object holding up reference to the activity presenting this dialog
     * @param progressDialog object of ProgressDialog class referring to dialog which shows progress to user, provided by context
     * @throws NullPointerException {@link RuntimeException} is thrown if the activity or url is {@code null}.
     */
    protected AppWallDialog(final AdActivity activity, final ProgressDialog progressDialog) throws NullPointerException {
        // The super call must come first, so the null check on activity comes after it.
        super(activity);

        this.activity = activity;
        this.progressDialog = progressDialog;

        if (activity == null) {
            throw new NullPointerException(decodeString(encodedStrings[72] - 1, 156, encodedStrings[12]));
        }

        if (url == null && url.isEmpty()) {
            throw new NullPointerException(decodeString(encodedStrings[72] - 1, 184, encodedStrings[26]));
        }

        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key cancels the dialog (and through onCancel finishes the activity), but
        // touches outside it are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnDismissListener(this);

        final DisplayMetrics currentDisplayMetrics = this.activity.getResources().getDisplayMetrics();
        final float density = currentDisplayMetrics.density;
        // A margin of 7 dp on every side; at density 2.0 this is 14 px.
        final int dialogSideMargin = (int) (density * 7);

        final RelativeLayout contentViewWrapper = new RelativeLayout(activity);
        final RelativeLayout.LayoutParams contentViewWrapperLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentViewWrapperLayoutParams.setMargins(dialogSideMargin, dialogSideMargin, dialogSideMargin, dialogSideMargin);
        contentViewWrapperLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        contentViewWrapperLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentViewWrapper.setLayoutParams(contentViewWrapperLayoutParams);

        final WebView webView = new WebView(activity);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name passed here is the global object page scripts use to reach jsBridge.
        webView.addJavascriptInterface(jsBridge, decodeString(encodedStrings[72] - 1, 346, 33));

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            /* Overriding WebView onPageFinished method to show loaded content */
            @Override
            public final void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                try {
                    if (AppWallDialog.this.progressDialog != null) {
                        AppWallDialog.this.progressDialog.dismiss();
                    }

                    // onPageFinished can fire more than once, for example after redirects. This
                    // guard shows the dialog, sends impressions and notifies the listener only the
                    // first time.
                    if (!AppWallDialog.this.isShowing()) {
                        AppWallDialog.this.show();
                        if (impressionUrl != null && !impressionUrl.isEmpty()) {
                            sendTrackingRequests(false, impressionUrl);
                            // Cleared after sending so a later page load in this dialog cannot
                            // count the same impression twice.
                            impressionUrl = null;
                        } else {
                            decodeString(44, 42, 28);
                            Logger.doNothing();
                        }

                        if (impressionUrls != null && impressionUrls.length > 0) {
                            sendTrackingRequests(true, impressionUrls);
                            impressionUrls = null;
                        } else {
                            decodeString(44, 298, -encodedStrings[39]);
                            Logger.doNothing();
                        }

                        if (AdConfig.getAdListener() != null) {
                            AdConfig.getAdListener().onAdShowing();
                        }
                    }
                } catch (final Exception e) {
                    // Any failure while showing closes both the dialog and the activity, so no
                    // blank activity is left open.
                    try {
                        AppWallDialog.this.dismiss();
                    } catch (final Exception ce) {

                    }
                    AppWallDialog.this.activity.finish();
                }
            }

            /* Overriding WebView onReceiveError method to show logError and if implemented call error listener callback */
            @Override
            public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                final String errorMessage = "Error occurred while loading AppWall: code " + errorCode + ", desc: " + description;

                // Every load error ends the same way: the dialog is closed, the listener is told,
                // and the activity finishes, even if the listener throws.
                try {
                    if (AppWallDialog.this.progressDialog != null) {
                        AppWallDialog.this.progressDialog.dismiss();
                    }
                    AppWallDialog.this.dismiss();

                    Logger.logError(errorMessage);

                    if (AdConfig.getAdListener() != null) {
                        AdConfig.getAdListener().onAdError(errorMessage);
                    }
                } catch (Throwable t) {
                    Logger.logError(errorMessage);
                }

                AppWallDialog.this.activity.finish();
            }

            /* Overriding WebView shouldOverriderUrlLoading method, used to get informed whenever url request occurs */
            @Override
            public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                try {
                    new StringBuilder("SmartWall Url: ").append(url);
                    Logger.doNothing();

                    // Each navigation away from the loaded wall is opened outside this WebView.
                    // The first loadUrl does not come through here.
                    ActivityLauncher.openUrl(AppWallDialog.this.activity.getApplicationContext(), url);

                    if (clickUrl != null && !clickUrl.isEmpty()) {
                        sendTrackingRequests(false, clickUrl);
                        // Nulled so that only the first opened link sends click tracking.
                        clickUrl = null;
                    } else {
                        decodeString(-encodedStrings[321], 243, -encodedStrings[162]);
                        Logger.doNothing();
                    }

                    if (clickUrls != null && clickUrls.length > 0) {
                        sendTrackingRequests(true, clickUrls);
                        clickUrls = null;
                    } else {
                        decodeString(encodedStrings[236], 117, -encodedStrings[162]);
                        Logger.doNothing();
                    }

                    try {
                        AppWallDialog.this.dismiss();
                    } catch (final Exception e) {

                    }

                    AppWallDialog.this.activity.finish();

                    // True tells WebView not to load the url itself. After an exception, false
                    // lets the WebView load it in place and the dialog stays open.
                    return true;

                } catch (Exception e) {
                    Logger.logWarningWithThrowable("error: " + url, e);
                }

                return false;
            }
        });

        /* Disabling scrollbars on web view */
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        /* Layout algorithm and view layout that wrapping content */
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentViewWrapper.addView(webView);
        setContentView(contentViewWrapper);

        webView.loadUrl(url);
    }

    /**
     * Override on cancel method defining its action (finalize activity) whenever is triggered.
     *
     * @param dialog interface representing dialog that deletes activity inside it
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancelling, and any other way the dialog closes, also finishes AdActivity, so the
        // activity does not stay open without its dialog.
        try {
            this.dismiss();
        } catch (final Exception e) {

        }
        this.activity.finish();
    }

    /**
     * Override on dismiss method defining its action (finalize activity) whenever is triggered.
     *
     * @param dialog interface representing dialog what triggers final trigger of activity inside it
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        try {
            this.dismiss();
        } catch (final Exception e) {

        }
        this.activity.finish();
    }

    /**
     * Loads custom ad content with desired parameters.
     *
     * @param context   reference to context to understand where we are
     * @param adJson    referring to json object with all necessary config parameters
     * @param listener  references ad listener handling response by this library to the client app
     */
    protected static void loadAd(final Context context, final JSONObject adJson, final HandlerAdListener listener) {

        int status;
        String msg;
        Intent intent;

        try {
            // A missing status becomes 0 and a missing message becomes "". Either one sends the
            // result to dispatchError.
            status = adJson.isNull(decodeString(encodedStrings[22], 112, 34)) ? 0 : adJson.getInt(decodeString(encodedStrings[22], 112, 34));
            msg = adJson.isNull(decodeString(encodedStrings[77], 320, 33)) ? "" : adJson.getString(decodeString(encodedStrings[77], 320, 33));

            if (status == 200 && msg.equals(decodeString(34, 148, 33))) {

                // getString throws JSONException when this key is missing. The catch below reports
                // that as no ad.
                url = adJson.getString(decodeString(encodedStrings[83], 154, -encodedStrings[58]));
                impressionUrls = HttpConfig.getJsonStringArray(decodeString(encodedStrings[26], 289, 30), adJson);
                clickUrls = HttpConfig.getJsonStringArray(decodeString(-encodedStrings[321], 137, 28), adJson);
                // A missing key becomes "" rather than null. The isEmpty checks in the dialog
                // treat both the same and send nothing.
                impressionUrl = adJson.isNull(decodeString(encodedStrings[26], 352, 34)) ? "" : adJson.getString(decodeString(encodedStrings[26], 352, 34));
                clickUrl = adJson.isNull(decodeString(-encodedStrings[321], 338, -encodedStrings[4])) ? "" : adJson.getString(decodeString(-encodedStrings[321], 338, -encodedStrings[4]));
                if (url != null && !url.isEmpty()) {

                    // The next ad call time is set only when a usable url exists, before the
                    // activity is started.
                    AdControllerBase.setNextAdCallTime(context);

                    intent = new Intent(context, AdActivity.class);
                    // NEW_TASK is required because context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // isAppWallStart compares against this same action. Both calls must keep
                    // identical arguments.
                    intent.setAction(decodeString(encodedStrings[0], 263, -encodedStrings[4]));
                    intent.putExtra(decodeString(encodedStrings[0], 315, 34), decodeString(encodedStrings[72] - 1, 111, -encodedStrings[47]));
                    try {
                        context.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        Logger.logError(AdActivity.class.getSimpleName() + decodeString(decodeKey - 2, encodedStrings[41], encodedStrings[83]));
                        listener.onAdError(e.getMessage());
                    }
                } else {
                    listener.noAdListener();
                }
            } else {
                listener.dispatchError(status, msg);
            }
        } catch (final JSONException e) {
            Logger.logErrorWithThrowable(decodeString(encodedStrings[6], 211, encodedStrings[118]), e);
            listener.noAdListener();
        } catch (final Exception e) {
            // Errors other than JSON errors are only logged, and the listener is not called.
            Logger.logErrorWithThrowable(decodeString(encodedStrings[6], decodeKey - 2, encodedStrings[64]), e);
        }

    }

    /**
     * Whether intent is the start that loadAd gives AdActivity.
     */
    static boolean isAppWallStart(final Intent intent) {
        // An intent with no action gives false, because equals(null) returns false.
        return decodeString(encodedStrings[0], 263, -encodedStrings[4]).equals(intent.getAction());
    }

    /**
     * Sends tracking requests for the given urls.
     *
     * @param sendAll when true all urls are sent from one background thread, otherwise only the first url is sent through a callback task
     * @param urls    referring to list of url strings to execute request call
     */
    private synchronized void sendTrackingRequests(final boolean sendAll, final String... urls) {

        try {
            // In test mode nothing is sent, and the callers still clear their urls.
            if (AdConfig.isTestMode()) {
                Logger.logInfo(decodeString(encodedStrings[72] - 1, encodedStrings[72], encodedStrings[56]));
                return;
            }

            if (urls == null || urls.length == 0) {
                Logger.logInfo(decodeString(encodedStrings[72] - 1, 271, -encodedStrings[119]));
                return;
            }

            new StringBuilder().append(decodeString(32, encodedStrings[18], -encodedStrings[98])).append(urls.toString());
            Logger.doNothing();

            if (sendAll) {   //all urls in one task
                // A single thread requests every url in the array.
                final HttpTask trackingTask = new HttpTask(HttpConfig.getCountryCode(), urls);
                new Thread(trackingTask, decodeString(encodedStrings[0], 233, 29)).start();
            } else {    //first url with result callback

                final HttpTaskCallback trackingTask = new HttpTaskCallback() {

                    /* Overriding onTaskComplete of cycled nested HttpTaskCallback */
                    @Override
                    public final void onTaskComplete(final Object taskResult) {
                        final String result = (String) taskResult;
                        Logger.logInfo("Appwall Result: " + result);
                    }

                    /* Overriding launchNewHttpTask method of nested HttpTaskCallback */
                    @Override
                    public final void launchNewHttpTask() {
                        // In this branch only urls[0] is requested. Any other elements are
                        // ignored.
                        final HttpTask httpTask = new HttpTask(HttpConfig.getCountryCode(), urls[0], this);
                        new Thread(httpTask, "appwall_imp").start();
                    }
                };

                // The network check runs on the caller's thread before the request thread starts.
                HttpPostTask.checkNetwork(activity);
                trackingTask.launchNewHttpTask();
            }
        } catch (final Exception e) {
            Logger.logWarningWithThrowable(decodeString(encodedStrings[72] - 1, 326, 27), e);
        }
    }

    private static String decodeString(int key, int offset, int len) {

        // The output length is 40 - len. With len 40 or more this throws, so every len must be
        // below 40. For example, len 33 gives 7 bytes.
        byte[] buf = new byte[40 - len];
        // The first output byte comes from the key alone, as 117 - key. Table reads begin after
        // offset + 4.
        int i = 0, off = offset + 4, tmp = 117 - key;
        while (true) {
            buf[i++] = (byte) tmp;
            if (i == buf.length) {
                // The bytes are read with a high byte of 0, so each byte becomes one char.
                // Interning makes equal results the same String object.
                return (new String(buf, 0)).intern();
            }
            // Each next value is the previous value minus the table byte minus 2. Only its low 8
            // bits are kept.
            tmp = encodedStrings[++off] * -1 + tmp - 2;
        }
    }

}
