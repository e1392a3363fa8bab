/*
 * Shows one ad creative inside a WebView and reports how it goes. The constructor sets up the view
 * and loads the ad. That is either a URL or an HTML page built from BannerListener fields, and the
 * WebViewClient passes success or failure to the AdView's message handler. Touches drive clicks:
 * for ad types above zero, a touch opens a short window in which the next navigation away from the
 * ad content counts as a click, while other ad types act on their configured click action at once.
 * Clicks, loads and errors send mode-numbered requests through requestAdData, and send one-shot
 * tracking URL lists on background threads. Most text is rebuilt at run time by decode from the
 * encodedStrings table.
 */
package com.ralrelio.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

final class ImageBanner extends WebView
{
    /**
     * Used only in decode arguments below, where seed | 0x100 gives 93 | 256 = 349.
     */
    private static int seed = 93;
	/**
	 * Source for decode: each string starts from a value given by the caller and continues as a
	 * chain of differences read from here, so strings overlap in this table and no entry can be
	 * changed without changing every string that reads it.
	 */
	private static final byte[] encodedStrings = new byte[] { 29, 52, 53, -39, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -75, 12, -13, 12, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 57, 27, -30, -12, 1, 10, -12, 83, -34, 1, 36, -32, -34, -14, 70, 1, 1, 1, 1, -3, -2, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56, 15, -50, -17, -8, 11, -4, -4, 8, 72, -72, 3, -6, 0, -2, 14, 2, 55, 14, -68, 17, 39, 3, -55, 3, 53, 3, -55, 17, 39, 3, -41, -8, 2, -5, 85, -82, 11, -16, 22, 41, 12, 19, -66, -11, 4, -2, -2, 54, 23, 14, -50, 37, 3, -37, -15, 53, 3, 14, -54, -8, 2, -5, 55, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 77, -72, -9, 84, -77, -6, 10, 1, 51, 27, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 90, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, -44, 1, 4, -2, 83, -72, -3, -2, -1, 14, -13, 1, 11, -5, -3, 6, 53, 27, -65, 66, 14, -67, 0, -4, 14, 8, 40, 53, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 60, 13, -52, 4, 7, 19, 27, 2, -1, 1, -55, 17, 39, 3, -41, -8, 2, -5, 85, -66, -11, 4, -2, -2, 54, 23, 21, -22, 53, 16, -18, 5, 70, -56, -11, 8, 2, 2, 15, 26, -10, 16, -18, 5, -17, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -68, -16, 18, -8, -5, 59, 27, -54, 0, -4, 14, 8, 40, 31, -71, -11, 8, 2, -14, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, 28, -86, 15, 6, -15, 13, 47, 27, -22, 3, 14, -68, 17, 39, 3, -86, 15, 6, -15, 13, 44, 28, -34, 69, -72, -4, 79, -83, 16, -13, 0, 85, -76, -1, 12, 0, 56, -48, 18, -8, -5, 85, -84, 4, 7, 77, -77, -6, 10, 1, 2, -1, -9, 14, -50, -12, 12, -20, 60, 3, 14, -56, -11, 8, 2, 47, 28, -86, 15, 6, -15, 13, 47, 27, -22, -8, -36, -7, 22, -10, 4, 6, 69, -64, -2, 69, -83, -4, 10, 12, 70, -69, -8, -2, 83, -65, 2, -12, 1, 10, -12, 83, -64, -2, 55, -32, -4, 85, -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3, -16, 59, 27, -58, -7, -8, 3, -4, 3, 12, 10, -21, 4, 7, 48, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -44, 1, 4, -2, 83, -81, 14, -10, 2, -2, -1, 12, -4, 8, 72, -72, -9, 84, -78, 10, 1, 57, -12, -14, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -66, -8, 4, 7, -7, 15, -14, 41, -20, -23, 21, -12, 31, -36, 10, 12, 21, -22, 3, -55, 20, 0, -9, 8, 40, 3, -55, 3, 53, -30, -12, 1, 10, -12, 83, -84, 4, 7, 77, -32, -34, -14, 70, 1, 1, 1, 1, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -72, -3, -2, 14, -54, -8, 2, -5, 55, 3, 14, -68, 17, 39, 3, 14, -68, 3, 53, -18, 2, -4, -8, 14, 3, -16, 12, -4, 8, 42, 1, 31, -30, -12, 1, 10, -12, 83, -34, -9, 46, -32, -34, -14, 70, 1, 1, 1, 1, -28, 7, 77, -72, -9, 84, -77, -6, 10, 1, -55, 17, 69, -81, 4, -7, 5, 4, 16, -12, 50, 23, -10, 12, 8, -64, -10, 4, 3, -6, 50, 23, -59, -1, -8, -5, 16, -12, 76, -22, 3, -44, -3, 7, 72, -64, -10, -7, 56, 23, -65, 7, -11, 2, 72, 8, -82, 0, -4, 14, 8, 41, 23, -72, 16, -2, 1, -4, -4, 8, 46, 27, -17, 12, 8, -82, 2, 16, 39, 23, 28, -71, 4, -3, 3, 0, -11, 59, 27, -48, 18, -8, -5, 59, 27, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -71, 8, -12, 11, -7, 4, -4, 8, 72, -66, -8, 4, 7, -7, 3, -71, 4, -3, 3, 0, -11, 56, 28, -44, -3, 7, 72, -82, 2, 16, 39, 28, -22, 3, -37, 37, -39, -4, -12, 87, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, 2, -19, 14, -68, 20, 0, -9, 8, 40, 3, 14, -52, -4, -12, 57 };
	/**
	 * Owning view; it supplies the message handler and the layout size, and its fetch fields are
	 * reset after each click.
	 */
	private AdView adView;
	// set on touch down; a URL loaded before endClick runs, a second after the touch ends, is
	// then treated as a click
	private boolean clickPending;
	/**
	 * Closes the click window; dispatchTouchEvent posts it one second after the finger lifts.
	 */
	private final Runnable endClick = new Runnable() {
		public void run() {
			clickPending = false;
		}
	};
    /**
     * Run when a view animation on this banner ends.
     */
    private AdViewBase.Callback adListener;
    private boolean testMode;
    private boolean attachedToWindow;
    /**
     * Package-private so that EventRequest can mark modes as requested on it.
     */
    BannerListener adInfo = null;
    private HandlerAdListener messageHandler;
    /**
     * Set only by a page finish that followed no load error; read through isAdLoaded.
     */
    private boolean adLoaded;
    /**
     * Set by onReceivedError so that a page finish arriving for the failed page is not reported as
     * a load.
     */
    private boolean loadFailed;

    /**
     * The width and height arguments only go into the generated HTML; the view's layout size comes
     * from adView. Exceptions raised during setup, including the one thrown for an empty URL ad,
     * are caught at the end, reported with mode 89 and passed to onAdError instead of leaving the
     * constructor.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public ImageBanner(Context context, int width, int height,
			final Handler handler, BannerListener adInfo,
			AdViewBase.Callback adListener, boolean enableTestMode, AdView adView) throws Exception {
    	super(context);
    	try {
			messageHandler = adView.messageHandler;
			this.testMode = enableTestMode;
			this.adListener = adListener;
			this.adView = adView;
			this.adInfo = adInfo;

			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
			WebSettings settings = getSettings();

			settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            // Has its own try so that a platform rejecting the plugin setting does not abort the
            // rest of setup.
            try {
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		            settings.setPluginState(WebSettings.PluginState.ON);
		        }
			} catch (Throwable e) {
			}

			setBackgroundColor(Color.TRANSPARENT);
			setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {
					// During the click window, any resource other than the ad's own content is
					// taken as the click target and the load is stopped.
					if (clickPending && !url.equals(adInfo.getAdContent())) {
						handleClickUrl(url);
						stopLoading();
						
					} else {
						super.onLoadResource(view, url);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true keeps every navigation in this code's hands: inside the click
					// window the URL becomes a click, outside it the view loads it itself.
					if (clickPending && !url.equals(adInfo.getAdContent())) {
						handleClickUrl(url);
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String failingDescription, String failingUrl) {
					super.onReceivedError(view, errorCode, failingDescription,
							failingUrl);
					// The flag blocks the later page finish, mode 89 reports the error, and the
					// handler gets View.GONE as its message code before the listener receives the
					// description.
					loadFailed = true;
					requestAdData(89);
					if (handler != null) {
						handler.sendEmptyMessage(View.GONE);
						Logger.doNothing();
					}
					messageHandler.onAdError(failingDescription);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// A page that failed to load has been reported as an error, not loaded.
					if (loadFailed) {
						return;
					}
					if (handler != null) {
						// The message code is the View.VISIBLE constant, matching View.GONE on the
						// error path.
						handler.sendEmptyMessage(View.VISIBLE);
					}
					
					try {
						requestAdData(14);
						if(adInfo.getImpressionTrackingUrls() != null && adInfo.getImpressionTrackingUrls().length > 0){
							String [] fullUrl = adInfo.getImpressionTrackingUrls();
							HttpTask httpTask = new HttpTask(HttpConfig.getCountryCode(), fullUrl);
							Thread requestThread = new Thread(httpTask,decode(encodedStrings[78],encodedStrings[5],encodedStrings[2]));
							requestThread.start();
							// Clearing the list makes impressions fire once even if a later page
							// finishes, such as one loaded through shouldOverrideUrlLoading.
							adInfo.setImpressionTrackingUrls(null);
						}
					}catch(Exception e){
						Logger.logWarningWithThrowable(decode(encodedStrings[162],encodedStrings[420],657),e);
					}
					Logger.doNothing();
					adLoaded = true;
					messageHandler.onAdLoadedListener();
				}
			});

			// The method is found by reflection, taking an int and a Paint, and invoked on this
			// view with View.LAYER_TYPE_SOFTWARE and no paint; any failure only prints a stack
			// trace and setup goes on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					Method setLayerTypeMethod = getClass().getMethod(decode(encodedStrings[5],encodedStrings[36],615),
							Integer.TYPE, Paint.class);
					setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
				} catch (NoSuchMethodException noMethod) {
					// View.setLayerType is not available
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
			
			// Type 4 loads adContent as a URL. Other positive types wrap adContent in HTML sized
			// width by height. Types zero or below build a page from the ad tag and tracking ids
			// when the format matches, and a page around the creative id otherwise.
			if(adInfo.getAdType() == 4){
				if(adInfo.getAdContent() == null || adInfo.getAdContent().isEmpty()){
					// An empty URL becomes an exception so that the outer catch reports it like
					// any other setup failure.
					throw new NullPointerException(decode(encodedStrings[395],-encodedStrings[150],732));
				}else{
					loadUrl(adInfo.getAdContent());
				}
			}else if(adInfo.getAdType() > 0){
				StringBuilder data = new StringBuilder();
				data
						.append(decode(encodedStrings[73],encodedStrings[94] - 1,385))
						.append(width)
						.append(decode(encodedStrings[38],encodedStrings[22],encodedStrings[22] | 0x324))
						.append(height)
						.append(decode(encodedStrings[38],-encodedStrings[150],-encodedStrings[150] | 0xf0));
				data.append(adInfo.getAdContent());

				// No base URL is given; the encoding name here is the same one handleClickUrl uses
				// for URL encoding.
				loadDataWithBaseURL(null, data.toString(), decode(encodedStrings[20],encodedStrings[147],seed | 0x100),
					decode(encodedStrings[395],encodedStrings[84],357),
					null);
			}
			else if (adInfo.getAdFormat().equals(decode(encodedStrings[20],encodedStrings[16],361))) {
				// The ad tag goes into two fragments, and the page also carries the creative id,
				// the server URL and both tracking ids.
				StringBuilder data = new StringBuilder();
				
				data
						.append(decode(encodedStrings[73],encodedStrings[774],154))
						.append(adInfo.getAdTag())
						.append(decode(encodedStrings[38],encodedStrings[16],encodedStrings[16] | 0x158));

				data
						.append(decode(encodedStrings[73],encodedStrings[420],883))
						.append(adInfo.getAdTag())
						.append(decode(encodedStrings[38],encodedStrings[147],482))
						.append(width)
						.append(decode(encodedStrings[38],encodedStrings[22],encodedStrings[22] | 0x324))
						.append(height)
						.append(decode(encodedStrings[38],encodedStrings[25],626))
						.append(decode(encodedStrings[73],encodedStrings[17],742))
						.append(adInfo.getCreativeId())
						.append(decode(encodedStrings[148],encodedStrings[166],424))
						.append(decode(encodedStrings[73],encodedStrings[74],330))
						.append(adInfo.getServerUrl())
						.append(decode(encodedStrings[148],encodedStrings[84],encodedStrings[84] | 0x36c))
						.append(adInfo.getPrimaryTrackingId())
						.append(decode(encodedStrings[73],encodedStrings[10],119))
						.append(decode(encodedStrings[73],encodedStrings[395],encodedStrings[890]))
						.append(adInfo.getServerUrl())
						.append(decode(encodedStrings[148],encodedStrings[20],encodedStrings[20] | 0x1ea))
						.append(adInfo.getSecondaryTrackingId())
						.append(decode(encodedStrings[73],encodedStrings[74],686))
						.append(decode(encodedStrings[73],encodedStrings[25],914));
				data.append(decode(encodedStrings[73],encodedStrings[25],469));
				loadDataWithBaseURL(null, data.toString(), decode(encodedStrings[20],encodedStrings[147],seed | 0x100),
						decode(encodedStrings[395],encodedStrings[84],357),
						null);
				
			}
			else {
				StringBuilder data = new StringBuilder();
				data
						.append(decode(encodedStrings[73],encodedStrings[73] + 5,259))
						.append(decode(encodedStrings[73],encodedStrings[22],870))
						.append(adInfo.getCreativeId())
						.append(decode(-encodedStrings[109],encodedStrings[22],encodedStrings[22] | 0x355))
						.append(height)
						.append(decode(-encodedStrings[109],encodedStrings[147],430))
						.append(width)
						.append(decode(-encodedStrings[109],encodedStrings[5],encodedStrings[5] | 0x24c));
				// Same closing fragment as the tag-based page above.
				data.append(decode(encodedStrings[73],encodedStrings[25],469));

				loadDataWithBaseURL(null, data.toString(), decode(encodedStrings[20],encodedStrings[147],seed | 0x100),
						decode(encodedStrings[395],encodedStrings[84],357),
						null);
			}
    	}
    	catch(Exception e) {
    		Logger.logWarningWithThrowable(decode(encodedStrings[162],encodedStrings[162] & 0xf3,encodedStrings[20]), e);
    		requestAdData(89);
    		messageHandler.onAdError(e.getMessage());
    	}
	}

	@Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
	
	private synchronized void handleClickUrl(String url) {
		// Cleared first, so only the first URL in a touch window becomes a click; later loads in
		// that window are handled normally.
		clickPending = false;
		try {
		if (url == null || url.equals("")) {
			Logger.logError(decode(-encodedStrings[46],encodedStrings[634],133));
			return;
		}
		Logger.logInfo(decode(-encodedStrings[46],encodedStrings[25],encodedStrings[25] | 0x2b2));
		// Test mode opens the target with no request, tracking or listener call.
		if (testMode) {
			decode(encodedStrings[156],encodedStrings[15],438);
			Logger.doNothing();
			ActivityLauncher.openUrl(getContext(), url);	
		}
		else {
			if(adInfo.isDirectLink()){
				// open the URL directly, without the click redirect
				new StringBuilder().append(decode(-encodedStrings[46],encodedStrings[25],554)).append(url);
				Logger.doNothing();
				ActivityLauncher.openUrl(getContext(), url);
				finishClick(true);
			}else{
			// URLEncoder throws UnsupportedEncodingException if the charset name is not supported;
			// the catch below handles it.
			String encodedUrl = URLEncoder.encode(url, decode(encodedStrings[395],encodedStrings[84],357));	
			String clickRequestUrl = adInfo.getRequestUrl(13);
			// The redirect is the mode 13 request URL, a separator and the encoded target, so a
			// target containing "a b" is sent as "a+b". With no request URL the raw target is
			// opened.
			String clickUrl = clickRequestUrl + decode(-encodedStrings[9],encodedStrings[78],542) + encodedUrl;
			if(clickRequestUrl == null || clickRequestUrl.equals("")){
				clickUrl = url;
			}
			new StringBuilder().append(decode(-encodedStrings[46],encodedStrings[25],554)).append(clickUrl);
			Logger.doNothing();
			ActivityLauncher.openUrl(getContext(), clickUrl);
			// Because mode 13 is marked here, finishClick(false) sends no second mode 13 request.
			adInfo.markRequested(13);
			finishClick(false);
			}
		}
		}
		catch(Exception e){
			// Any failure in the click path is logged and reported with mode 89; the click is then
			// not finished.
			Logger.logWarningWithThrowable(decode(encodedStrings[94] - 1,encodedStrings[634],521),e);
			requestAdData(89);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event cancels a pending window end and only ACTION_UP posts a new one. So the
		// window lasts while the finger is down and one second after: press at 0 s, lift at 0.3 s,
		// and the window closes at 1.3 s.
		removeCallbacks(endClick);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			postDelayed(endClick, 1000L);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Positive ad types let the WebView handle the touch so that the creative's own links
			// reach the client callbacks while the window is open.
			if(adInfo.getAdType() > 0){
				clickPending = true;
				return super.dispatchTouchEvent(event);
			}
		try{
			// Other ad types act on the configured click action as soon as the touch goes down,
			// without the click window.
			String action = adInfo.getClickAction();

			// Actions are matched ignoring case; this one goes through handleClickUrl, which
			// finishes the click itself, so it returns before finishClick.
			if (action.equalsIgnoreCase(decode(encodedStrings[756],encodedStrings[5],912))) {
				Logger.logInfo(decode(encodedStrings[756],encodedStrings[93],encodedStrings[93] | 0x26e));
				
				handleClickUrl(adInfo.getClickUrl());
				return true;
			} else if (action.equalsIgnoreCase(decode(encodedStrings[756],encodedStrings[16],encodedStrings[16] | 0x145))) {
				Logger.logInfo(decode(encodedStrings[756],encodedStrings[19],encodedStrings[48]));
				ActivityLauncher.openLink(getContext(), adInfo.getActionTarget());	
			} else if (action.equalsIgnoreCase(decode(encodedStrings[756],encodedStrings[16],encodedStrings[16] | 0x1d0))) {
				Logger.logInfo(decode(encodedStrings[756],encodedStrings[19],715));
				ActivityLauncher.shareText(getContext(), adInfo.getActionText(), adInfo.getActionTarget());	
			} else {
				// An unknown action is only logged, and the touch goes to the WebView with no
				// click recorded.
				Logger.logWarning(decode(-encodedStrings[158],encodedStrings[420],492) + action);
				return super.dispatchTouchEvent(event);
			}
			// The link and share actions end here, which also sends the mode 13 request.
			finishClick(true);
		}
		catch(Exception e){
			Logger.logWarningWithThrowable(decode(encodedStrings[162],encodedStrings[162] & 0xf1,(encodedStrings[162] & 0xf1) | 0x31a),e);
			requestAdData(89);
		}
			// The touch down is consumed after a handled action or a failure.
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// Lets the host react when an animation of the banner ends.
		if (adListener != null) 
			adListener.run();
	}

	/**
	 * Ends a click after the target was opened. reloadAd chooses whether mode 13 is requested
	 * here, click tracking URLs fire once on their own thread, and the listener is told. Failures
	 * are only logged.
	 */
	private void finishClick(boolean reloadAd) {
		try{
			if(reloadAd){
				requestAdData(13);
			}
			if(adInfo.getClickTrackingUrls() != null && adInfo.getClickTrackingUrls().length > 0){
				String [] fullUrl = adInfo.getClickTrackingUrls();
				HttpTask httpTask = new HttpTask(HttpConfig.getCountryCode(), fullUrl);
				Thread requestThread = new Thread(httpTask,decode(encodedStrings[93],encodedStrings[20],encodedStrings[20] | 0x1eb));
				requestThread.start();
				// Cleared so that later clicks on the same ad data do not repeat the tracking.
				adInfo.setClickTrackingUrls(null);
			}
			
			messageHandler.onAdClickedListener();
			// Allows AdView to fetch again and sets its last fetch time to zero.
			adView.canFetchAd = true;
			adView.lastAdfetchedTime = 0;
		}catch(Exception e){
			Logger.logWarningWithThrowable(decode(encodedStrings[162],encodedStrings[122],591),e);
		}
	}
	
	/**
	 * Sends the request for one mode on a background thread unless test mode is on; mode 89 is the
	 * one used on the error paths above. Synchronized on the banner, like handleClickUrl.
	 */
	private synchronized void requestAdData(final int mode) {
		if (testMode) {
			decode(encodedStrings[156],encodedStrings[395],encodedStrings[90]);
			Logger.doNothing();
			return;
		}
		try{
			// Any exception from this check, or from the steps after it, is caught below and
			// logged, and nothing is sent.
			HttpPostTask.checkNetwork(getContext());
			// Error reports are dropped when the ad data disables them; other modes are still
			// sent.
			if(!adInfo.isErrorReportEnabled() && mode == 89){
					decode(encodedStrings[162],encodedStrings[176],encodedStrings[176] | 0x222);
					Logger.doNothing();
					return;
			}
			Logger.logInfo(decode(33,encodedStrings[634],364));
			// A mode with no URL in the ad data sends nothing.
			final String url = adInfo.getRequestUrl(mode);
			new StringBuilder().append(decode(encodedStrings[162],encodedStrings[166],encodedStrings[166] | 0x330)).append(mode).append(decode(encodedStrings[31],encodedStrings[166],321)).append(url);
			Logger.doNothing();
			if(url == null || url.equals("")){
				Logger.logInfo(decode(encodedStrings[162],encodedStrings[25],453));
				return;
			}
			
			// The mode is marked as requested only when the task calls back through EventRequest.
			EventRequest eventRequest = new EventRequest(this, mode, url);
			eventRequest.launchNewHttpTask();
			
		}catch(Exception e){
			Logger.logError(decode(encodedStrings[162],encodedStrings[93],231) + e.getMessage());
		}
	}
    
	@Override
    protected void onAttachedToWindow() {
		// Kept for platforms before API 19, where isWindowAttached cannot ask the view.
		attachedToWindow = true;
		super.onAttachedToWindow();
    }
	
	@Override
    protected void onDetachedFromWindow() {
		attachedToWindow = false;
		super.onDetachedFromWindow();
	}
	
	boolean isAdLoaded() {
		return adLoaded;
	}

	boolean isWindowAttached() {
		// From API 19 on, the platform's own state is used instead of the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			return isAttachedToWindow();
		// isAttachedToWindow() exists only from API 19 on
		return attachedToWindow;
	}
	
	// Decodes a string stored as running differences in encodedStrings.
	private static String decode(int number1, int number2, int number3) {
		// The first char is 116 minus number1, and each next one is the previous minus the next
		// table byte plus one. Reading starts at encodedStrings[number3 + 4] and number2 + 2 chars
		// are made, so number2 = 3 gives five chars from four table bytes.
		int i = 116 - number1;
		
		// number2 must be at least -1 and number3 + 4 + number2 must be a valid table index, or an
		// array index exception is thrown.
		byte[] newbyte = new byte[number2 + 2];
		
		int offset = number3 + 4;
		for(int k = 0;;) {
			newbyte[k] = (byte) i;
			if (k++ == number2 + 2 - 1)
				return new String(newbyte, 0).intern();
			i = i - encodedStrings[offset] + 1;
			offset++;
		}
	}

	/**
	 * Carries one mode request to a background HTTP task and marks the mode as requested on the
	 * banner's ad data when the task calls back.
	 */
	static final class EventRequest implements HttpTaskCallback
	{
		final ImageBanner owner;
		final int reason;
		final String url;

		EventRequest(ImageBanner owner, int reason, String url)
		{
			this.owner = owner;
			this.reason = reason;
			this.url = url;
		}

		public void launchNewHttpTask() {
			HttpTask httpTask = new HttpTask(HttpConfig.getCountryCode(), url, this);
			Thread requestThread = new Thread(httpTask, "ib");
			requestThread.start();
		}

		@Override
		public void onTaskComplete(Object result) {
			// The result is assumed to be a String; any other type throws ClassCastException here.
			String responseMsg = (String)result;
			Logger.logInfo("Banner Data: " + responseMsg);
			// Records that this mode was requested, as handleClickUrl does for mode 13.
			this.owner.adInfo.markRequested(this.reason);
		}
	}
}
