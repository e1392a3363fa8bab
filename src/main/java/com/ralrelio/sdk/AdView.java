/*
 * Banner container that fetches ad responses, parses them with BannerParser and shows each ad as
 * an ImageBanner or MraidView child. A java.util.Timer calls getAd on its own thread, and getAd
 * decides whether to send a request. parseAd sizes the view, then posts to the Handler made in the
 * constructor, which runs on the constructing thread's looper, where the new child is built and
 * added. Children being replaced are gathered in oldViews and removed only when message 2 reaches
 * that handler. Window attach, detach and focus events start and stop the timer, and a static
 * response set beforehand is parsed once in place of a network request.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AdView is a container that shows banners of different sizes. The
 * banner type is taken from the parsed ad configuration.
 */

public final class AdView extends AdViewBase {

	/**
	 * A Handler variable which is used to perform operations on Banner Framelayout
	 * asynchronously
	 */
	Handler handler;
	/**
	 * Wraps the listener together with handler; every callback this class raises (onAdError,
	 * onAdLoadingListener, onCloseListener, onIntegrationError) goes through this object, so
	 * replacing it redirects all of them.
	 */
	HandlerAdListener messageHandler;
	Url url;
	boolean debug = false;
	/**
	 * Set when init fails in a public constructor; while true, loadAd never creates the timer.
	 */
	boolean isAnyIssue = false;
	private Timer timer;
	/**
	 * Refresh interval in seconds, used both as the timer period and as the minimum gap getAd
	 * enforces between requests; a positive refresh time from a parsed response replaces it.
	 */
	private int adRefreshTime = 30;
	/**
	 * While true, getAd skips sending a request.
	 */
	boolean isAdRequestInProgress = false;
	/**
	 * Milliseconds since the epoch of the last fetch; 0, set by stopAd, makes the elapsed-time
	 * check in getAd pass at once.
	 */
	long lastAdfetchedTime = 0;
	/**
	 * Cleared by stopAd and set again by loadAd, by removeTimerThread when it cancels a timer, and
	 * by updateTimer; while false, timer ticks request nothing.
	 */
	boolean canFetchAd = true;
	/**
	 * Interrupted by removeTimerThread when it is alive at the time the timer is cancelled.
	 */
	Thread adThread;

	/** The image banner class. */
	private ImageBanner imageBanner;

	/** The mraid view. */
	private MraidView mraidView;

	/** The width of the ad in pixels. */
	private int width = 320;

	/** The height of the ad in pixels. */
	private int height = 50;

	/**
	 * Size in dp handed to ImageBanner; resizeBanner keeps these in step with the pixel fields
	 * above.
	 */
	private int widthDp = 320;
	private int heightDp = 50;

	/** The views that are removed once the new ad is shown. */
	private List<View> oldViews = new ArrayList<View>();

	/** The banner config. */
	private BannerParser banner360Parser;

	/** The Background drawable. */
	Drawable bannerBgDrawable;

	/** The animation draw listener. */
	AdViewBase.Callback animationDrawListener = new Callback() {

		// Passed to every ImageBanner; running it sends message 2, so old children are removed on
		// the handler's thread, not the caller's.
		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};

	/**
	 * Instantiates a new ad view.
	 * 
	 * @param context
	 *            the context
	 * @param adListener
	 *            the ad listener
	 */
	protected AdView(Context context, AdListener adListener) {
		super(context);
		bannerType = decryptString(731, encodedStrings[80], encodedStrings[20]);
        // Message codes reuse the View visibility constants (VISIBLE 0, INVISIBLE 4, GONE 8), so
        // code 2 never clashes with them; -4 is treated like GONE.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case View.VISIBLE:
                        setVisibility(View.VISIBLE);
                        break;

                    case View.INVISIBLE:
                        setVisibility(View.INVISIBLE);
                        break;

                    case -4:
                    case View.GONE:
                        setVisibility(View.GONE);
                        break;

                    case 2: // REMOVE_OLD_VIEWS
                        removeOldViews();
                        break;

                    default:
                        break;
                }
            }
        };
		// Unlike the public constructors, this one does not call init, so no first HTTP task is
		// launched.
		messageHandler = new HandlerAdListener(handler, adListener);
		url = Url.getInstance(getContext());
		// The view starts GONE; a later visibility change is what makes it appear.
		setVisibility(View.GONE);
		// Captured before any ad is shown so setBackGround can restore the same drawable for each
		// new ad.
		bannerBgDrawable = getBackground();
		setClickable(true);
		setFocusable(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
	}

    /**
     * A null listener falls back to AdConfig's listener and a HandlerAdListener built without one;
     * either way later callbacks go to the new messageHandler.
     */
    public final void setNewAdListener(AdListener adListener) {

        if (adListener != null) {
            this.adListener =adListener;
            messageHandler = new HandlerAdListener(handler, adListener);
        } else {
            this.adListener =AdConfig.getAdListener();
            messageHandler = new HandlerAdListener(handler);
        }
    }

	/**
	 * Instantiates a new ad view.
	 * 
	 * @param context
	 *            the activity
	 * 
	 */
	public AdView(Activity context) {
		// The handler is built before messageHandler because HandlerAdListener takes it;
		// adListener here is the inherited field, as this constructor takes no listener.
		super(context);
		bannerBgDrawable = getBackground();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case VISIBLE:
                        setVisibility(View.VISIBLE);
                        break;

                    case INVISIBLE:
                        setVisibility(View.INVISIBLE);
                        break;

                    case -4:
                    case GONE:
                        setVisibility(View.GONE);
                        break;

                    case 2:
                        removeOldViews();
                        break;

                    default:
                        break;
                }
            }
        };
		Logger.logInfo(decryptString(545, encodedStrings[450], encodedStrings[448])+ HttpConfig.getConfigName());
		messageHandler = new HandlerAdListener(handler, adListener);

		// Any failure in Url lookup or init marks the view unusable and reports an integration
		// error instead of throwing out of the constructor.
		try {
            url = Url.getInstance(getContext());
			init();
		} catch (Exception e) {
			isAnyIssue = true;
			if (messageHandler != null) {
				messageHandler.onIntegrationError(decryptString(525, stringSeed >>> 2, encodedStrings[115] - 1));
			}
			Logger.logWarningWithThrowable(decryptString(437, encodedStrings[5], -encodedStrings[449]), e);
		}
	}

	/**
	 * Layout-inflation constructor; it performs the same setup as the Activity constructor.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bannerBgDrawable = getBackground();
		handler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {

				case VISIBLE:

					setVisibility(View.VISIBLE);
					break;

				case INVISIBLE:

					setVisibility(View.INVISIBLE);
					break;

				case -4:
				case GONE:

					setVisibility(View.GONE);
					break;

				case 2:

					removeOldViews();
					break;

				default:

					break;
				}
			}

		};

		Logger.logInfo(decryptString(stringSeed | 0x250, encodedStrings[221], encodedStrings[448])+ HttpConfig.getConfigName());
		messageHandler = new HandlerAdListener(handler, adListener);

		try {
			url = Url.getInstance(getContext());

			init();

		} catch (Exception e) {
			isAnyIssue = true;
			if (messageHandler != null) {
				messageHandler.onIntegrationError(decryptString(525, stringSeed >>> 2, encodedStrings[115] - 1));

			}
			Logger.logWarningWithThrowable(decryptString(437, encodedStrings[5], -encodedStrings[449]), e);
		}

	}

	@Override
	protected final synchronized void init() throws Exception {
		// Synchronized on this view, the same monitor getAd takes, so the first task is launched
		// while no timer tick can be inside getAd.
		new FirstHttpTask(this).launchNewHttpTask();
	}

	@Override
	public final void loadAd() {
		try {
			// Set even when the checks below block the start, so a later attach or focus gain
			// calls loadAd again.
			isStartAdCalled = true;
			if (!isAnyIssue && !isValidationInProgress) {
				canFetchAd = true;
				// The null check makes repeated calls harmless: only one timer runs at a time.
				if (timer == null) {
					timer = new Timer();
					TimerTask autoRefresh = new TimerTask() {
						public void run() {
							Logger.doNothing();
							getAd();
						}
					};
					// First tick after one second, then every adRefreshTime seconds; with 30 the
					// ticks fall at 1 s, 31 s, 61 s and so on, each calling getAd on the timer
					// thread.
					timer.scheduleAtFixedRate(autoRefresh, 1000L, adRefreshTime * 1000L);
				}
			}
		} catch (Exception e) {
			Logger.logWarningWithThrowable(decryptString(811, encodedStrings[66], encodedStrings[96]), e);
			messageHandler.onAdError(decryptString(118, 31, encodedStrings[115] - 1));
		}

	}

	@Override
	public final void stopAd() {

		try {
			isStartAdCalled = false;
			// removeTimerThread sets canFetchAd to true when it cancels a timer, so the false
			// written at the end must come after it for stopped views to ignore later ticks.
			removeTimerThread(true);
			handler.sendEmptyMessage(GONE);
			messageHandler.onCloseListener();
			// Zero lets the first request after the next loadAd go out without waiting a full
			// interval.
			lastAdfetchedTime = 0;
			canFetchAd = false;
		} catch (Exception e) {
			Logger.logWarningWithThrowable(decryptString(736, encodedStrings[66], encodedStrings[11]), e);
			messageHandler.onAdError(decryptString(153, -encodedStrings[553], encodedStrings[115] - 1));
		}
	}

	/**
	 * With isDetached true the view is hidden and both ad children are removed and destroyed; with
	 * false, as on focus loss, only the timer stops and the shown ad stays.
	 */
	private void removeTimerThread(boolean isDetached) {

		try {

			if (timer != null) {
				timer.cancel();
				timer = null;
				Logger.logInfo(decryptString(encodedStrings[21], encodedStrings[849], -encodedStrings[449]));
				canFetchAd = true;
				if (adThread != null && adThread.isAlive()) {
					try {
						adThread.interrupt();
					} catch (Exception e) {
						Logger.ignoreError(decryptString(402, encodedStrings[78], -encodedStrings[553]), e);
					}
				}
			}
			if (isDetached) {
				// Hiding goes through the handler, so it runs on the handler's thread even when
				// this is called from elsewhere.
				handler.sendEmptyMessage(GONE);
				if (imageBanner != null) {
					removeView(imageBanner);
					imageBanner.removeAllViews();
					imageBanner.destroy();
					Logger.logInfo(decryptString(560, encodedStrings[329], -encodedStrings[449]));
				}
				if (mraidView != null) {
					removeView(mraidView);
					mraidView.removeAllViews();
					mraidView.destroy();
					Logger.logInfo(decryptString(560, encodedStrings[329], -encodedStrings[449]));
				}
			}
		} catch (Exception e) {
			Logger.logInfoWithThrowable(decryptString(encodedStrings[188], encodedStrings[188], -encodedStrings[553]), e);
		}
	}

	/**
	 * Shared by all AdView instances; when set, the next getAd of any view parses it without a
	 * request, and parseAd clears it.
	 */
	private static JSONObject jsonObject;

	static int uber = 0;

	/**
	 * The validation flag is static and so is shared by every AdView instance; whether an ad was
	 * started is kept per view.
	 */
	static boolean isValidationInProgress = false;
	boolean isStartAdCalled = false;

	/**
	 * Package-level hook that stores a response for getAd to parse on its next run.
	 */
	static void setJsonObject(JSONObject jsonObject) {
		AdView.jsonObject = jsonObject;
	}

	static void setUber(int uber) {
		AdView.uber = uber;
	}

	/**
	 * Runs on the timer thread. Requests only when fetching is allowed, debug is off, the SDK is
	 * enabled, no request is in progress and a full interval has passed.
	 */
	@Override
	protected final synchronized void getAd() {

		// A preset response bypasses every check below, including canFetchAd and the interval.
		if (jsonObject != null) {
			lastAdfetchedTime = System.currentTimeMillis();
			parseAd(jsonObject, decryptString(731, encodedStrings[80], encodedStrings[20]));
		} else {
			if (canFetchAd && !debug) {
				// A disabled SDK produces an ad error on every tick rather than stopping the
				// timer.
				if (!AdControllerBase.isSDKEnabled(getContext())) {
					messageHandler.onAdError(decryptString(198, -encodedStrings[181], encodedStrings[7]));
					return;
				} else if (isAdRequestInProgress) {
					// Do nothing
					decryptString(encodedStrings[206] + 1, encodedStrings[389] + 1, -encodedStrings[449]);
                    Logger.doNothing();
				} else if (Math.round((System.currentTimeMillis() - lastAdfetchedTime) / 1000.0) < adRefreshTime) {
					// Do nothing
					decryptString(492, encodedStrings[389], -encodedStrings[449]);
                    Logger.doNothing();
				} else {
					// On success data is the response JSONObject; on failure it is an error
					// message String passed straight to onAdError.
					BannerRequest request = new BannerRequest(this) {

						@Override
						public void callback(boolean result, Object data) {
                            if (result) {
								// The answer names its banner type, rich media among them; the
								// requested type stands when it names none.
								parseAd((JSONObject) data, ((JSONObject) data).optString("banner_type",
										decryptString(731, encodedStrings[80], encodedStrings[20])));
							} else {
								messageHandler.onAdError((String)data);
							}
						}
					};
					try {
						// If the network check or launch throws, lastAdfetchedTime is not updated
						// below, so the next tick tries again immediately.
						HttpPostTask.checkNetwork(getContext());
						// The fetch time is the request's start, so the timer's next tick, one
						// interval later, finds the interval over.
						lastAdfetchedTime = System.currentTimeMillis();
						request.launchNewHttpTask();
					} catch (Exception e) {
						messageHandler.onAdError(e.getMessage());
						return;
					}

				}
			} else {
				// Ignore do nothing
				decryptString(424, -encodedStrings[419], -encodedStrings[449]);
                Logger.doNothing();
			}
		}
	}

	/**
	 * Parses the ad response and shows the ad on the UI thread.
	 * 
	 * @param jsonObject
	 *            the ad response.
	 * @param jsonBannerType
	 *            the banner type
	 */
    @Override
	protected final void parseAd(final JSONObject jsonObject, final String jsonBannerType) {
		try {
			// A new parser replaces the old one for every response; the rich media type selects
			// parseRichMediaAd, any other type the plain banner parse.
			banner360Parser = null;
			banner360Parser = new BannerParser(getContext(), jsonObject);
			if (jsonBannerType.equals(decryptString(750, encodedStrings[96], encodedStrings[48]))) {
				banner360Parser.parseRichMediaAd();
			} else {
				banner360Parser.parseBannerAd();
			}

            // Resizing happens before the post so that the next measure of the view already uses
            // the new ad's size.
            resizeBanner(banner360Parser.getBannerType(), banner360Parser.getWidth(), banner360Parser.getHeight());



			// Show the ad on the UI thread
			handler.post(new Runnable() {

				public void run() {
					// Decode the banner type that is shown as rich media
					byte[] decoded = new byte[10];
					int value = 114;
					int position = 4;
					int count = 0;
					// Builds ten bytes, each the previous one minus an entry of encodedBannerType
					// plus two, reading entries from index 4 onward, and compares the requested
					// type with the resulting string.
					while (true) {
						decoded[count] = (byte) value;
						if (++count == 10) {
							break;
						}
						value = value - encodedBannerType[position] + 2;
						position++;
					}
					if (jsonBannerType.equals(new String(decoded, 0).intern())) {
						// Rich media that needs a script while HttpConfig has no extra info
						// fetches it first through fetchJS; otherwise the rich media ad is built
						// directly.
						if (banner360Parser.isScriptRequired()
								&& (HttpConfig.getExtraInfo() == null || HttpConfig
										.getExtraInfo().isEmpty())) {
							fetchJS();
						} else {
							loadRichMediaAd();
						}
					} else {
						loadBannerAd();
					}
				}
			});

            // Only a positive, changed value restarts the timer; for example a response giving 60
            // while the interval is 30 sets 60 and calls updateTimer, while 0 keeps 30.
            int adRefreshTimeTmp = banner360Parser.getRefreshTime();

            if (adRefreshTimeTmp > 0 && adRefreshTime != adRefreshTimeTmp) {
                adRefreshTime = adRefreshTimeTmp;
                updateTimer();
            }

		} catch (JSONException e) {
			Logger.logError(decryptString(296, encodedStrings[567] - 1, encodedStrings[118]) + e.getMessage());
			messageHandler.onAdError(e.getMessage());
		} catch (Exception e) {
			Logger.logWarningWithThrowable(decryptString(358, encodedStrings[245], encodedStrings[849]), e);
			messageHandler.onAdError(e.getMessage());
		}
		// Cleared on success and on failure alike, so a preset response is parsed at most once.
		AdView.setJsonObject(null);

	}

    @Override
	protected final void loadBannerAd() {

		try {

			setBackGround();
			if (banner360Parser != null) {

				// Image ads need an image URL and other banners need ad content; when it is
				// missing the method returns after logging, with no callback to the listener.
				if (banner360Parser.getImageAdType() > 0) {
					if (banner360Parser.getImageUrl().equals("")) {
						Logger.logWarning(decryptString(encodedStrings[771] - 1, encodedStrings[329], stringSeed >>> 2));
						return;
					}
				} else {
					if (banner360Parser.getAdContent() == null || banner360Parser.getAdContent().isEmpty()) {
						Logger.logWarning(decryptString(stringSeed | 0x230, encodedStrings[188], encodedStrings[20]));
						return;
					}
				}
				Logger.logInfo(decryptString(766, encodedStrings[188], encodedStrings[77] - 1));
				messageHandler.onAdLoadingListener();

				// Only the new child is kept in these fields; the previous child stays in the
				// layout through oldViews until message 2 removes it.
				imageBanner = null;
				mraidView = null;
				imageBanner = new ImageBanner(getContext(), widthDp, heightDp, handler, banner360Parser,
						animationDrawListener, isTestMode,this);

				// Old children are collected before addView, so the new child is never put in
				// oldViews.
				animateOldViews();
				Animation anim;
				if ((anim = createAnimation(false)) != null) {
					imageBanner.startAnimation(anim);

				}
				addView(imageBanner);
				Logger.logInfo(decryptString(stringSeed | 0x220, encodedStrings[793], -encodedStrings[449]));
			} else {
				// Without a parser there is nothing to show, so the container is emptied, hidden
				// and an error reported.
				removeAllViews();
				setVisibility(View.GONE);
				messageHandler.onAdError(decryptString(806, encodedStrings[849], encodedStrings[115] - 1));
			}
		} catch (Exception e) {
			Logger.ignoreError(decryptString(806, encodedStrings[849], encodedStrings[115] - 1), e);
			messageHandler.onAdError(decryptString(806, encodedStrings[849], encodedStrings[115] - 1));
		}

	}

	/**
	 * Fetch js.
	 */
	private void fetchJS() {

		// Hands this view to SecondHttpTask, which launches the script request.
		new SecondHttpTask(this).launchNewHttpTask();

	}

    @Override
	protected final void loadRichMediaAd() {

		try {

			setBackGround();
			if (banner360Parser != null) {

				if (banner360Parser.getImageAdType() > 0) {
					if (banner360Parser.getImageUrl() == null || banner360Parser.getImageUrl().isEmpty()) {
						Logger.logInfo(decryptString(encodedStrings[771] - 1, encodedStrings[329], stringSeed >>> 2));
						return;
					}
				} else {

					// Missing content is only logged and the method returns without calling the
					// listener.
					if (banner360Parser.getRichMediaContent() == null || banner360Parser.getRichMediaContent().isEmpty()) {
						Logger.logInfo(decryptString(658, encodedStrings[5], -encodedStrings[449]));
						return;
					}
				}
				Logger.logInfo(decryptString(313, encodedStrings[147], encodedStrings[77] - 1));
				messageHandler.onAdLoadingListener();

				imageBanner = null;
				mraidView = null;
				mraidView = new MraidView(this.getContext(), this,
						 banner360Parser, messageHandler);
				animateOldViews();
				Animation anim;
				if ((anim = createAnimation(false)) != null) {
					mraidView.startAnimation(anim);
				}

				addView(mraidView);
			} else {
				removeAllViews();
				setVisibility(View.GONE);
				Logger.logInfo(decryptString(593, stringSeed >>> 2, -encodedStrings[449]));
				messageHandler.onAdError(decryptString(340, encodedStrings[20], -encodedStrings[449]));
			}
		} catch (Exception e) {
			Logger.ignoreError(decryptString(246, 48, 48), e);
			messageHandler
					.onAdError(decryptString(246, 48, 48));
		}

	}

	@Override
	public final void setVisibility(int visibility) {
		// Unchanged visibility is ignored; otherwise each child gets the same value before the
		// container does, while holding the monitor that getAd and init also take.
		int currentVisibility = super.getVisibility();

		if (currentVisibility != visibility) {
			synchronized (this) {
				int childCount = getChildCount();

				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);

					child.setVisibility(visibility);
				}
				super.setVisibility(visibility);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onWindowFocusChanged(boolean)
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {

        // Regaining focus restarts the timer only if loadAd was called and stopAd was not called
        // since; losing focus stops the timer but keeps the current ad.
        if (hasWindowFocus) {
            if (isStartAdCalled) {
                loadAd();
            }
        } else {
            removeTimerThread(false);
        }

		super.onWindowFocusChanged(hasWindowFocus);

		getParent();
	}

	@Override
	protected final void onAttachedToWindow() {
		// Reattaching resumes refreshing for a view that was started before it was detached.
		if (isStartAdCalled) {
			loadAd();
		}
		super.onAttachedToWindow();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onDetachedFromWindow()
	 */
	@Override
	protected final void onDetachedFromWindow() {
		// Detaching stops the timer and destroys both ad children; isStartAdCalled is left set, so
		// a later attach resumes.
		removeTimerThread(true);
		super.onDetachedFromWindow();
	}

	/**
	 * Update timer.
	 */
	@Override
	protected final void updateTimer() {
		try{
			// Only a running timer is rescheduled; when stopped, the new interval applies at the
			// next loadAd.
			if (timer != null) {
				timer.cancel();
				timer = null;
				canFetchAd = true;
				timer = new Timer();
				TimerTask autoRefresh = new TimerTask() {
					public void run() {
                        Logger.doNothing();
						getAd();
					}

				};
				// Unlike loadAd's one-second start, the first tick comes after a full interval,
				// because an ad was just parsed.
				timer.scheduleAtFixedRate(autoRefresh, adRefreshTime * 1000L,
						adRefreshTime * 1000L);
                Logger.logInfo(decryptString(615, -encodedStrings[419], -encodedStrings[553])+ adRefreshTime);
			}
		} catch (Exception e) {
			Logger.ignoreError(decryptString(377, encodedStrings[268], encodedStrings[21]), e);
		}

	}

	/**
	 * Animate old views.
	 */
	private void animateOldViews() {
		// Children are gathered only when createAnimation(true) returns an animation; when it
		// returns null, oldViews stays empty and message 2 removes nothing.
		int childCount = getChildCount();

		if (childCount > 0) {
			Animation anim = createAnimation(true);

			for (int i = 0; i < childCount; i++) {
				if (anim != null && getChildAt(i) != null) {

					oldViews.add(getChildAt(i));
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewGroup#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure( final int widthMeasureSpec,  final int heightMeasureSpec) {
		// The parent's measure specs are ignored; the view and its children are always measured at
		// exactly the pixel size chosen by resizeBanner.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height); // resetting the bounds after the
												// measure
	}

	/**
	 * Method to resize the banner according to the incoming size, fitted into
	 * the screen.
	 * 
	 * @param banner_type
	 *            the banner_ type
	 * @param w
	 *            width of the banner
	 * @param h
	 *            height of the banner
	 */
    @Override
	protected final void resizeBanner(final String banner_type,  int w,  int h) {

		// Converts the dp size to pixels and shrinks it to fit the screen while keeping its aspect
		// ratio. Example at density 2 on a 600x1000 pixel screen: 320x50 dp becomes 640x100 px,
		// ratioWidth 640/600 is about 1.067 and ratioHeight is 1, so width becomes 600, height
		// (int)(100/1.067) is 93, and the dp size is 300x46.
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float density = metrics.density;

		// Set the minimum size of 320x50 for loading banner.
		if (w < 320) {
			w = 320;
		}

		if (h < 50) {
			h = 50;
		}

		// Adding 0.5 before the int cast rounds the pixel size to the nearest whole pixel.
		height = (int) ((density * h) + 0.5f);
		heightDp = h;
		width = (int) ((density * w) + 0.5f);
		widthDp = w;

		// Set the local variables.
		int localHeight = height;
		int localWidth = width;

		// Limit the size to the screen and fit according to the ratio.
		if (metrics.heightPixels < height) {
			localHeight = metrics.heightPixels;
		}
		if (metrics.widthPixels < width) {
			localWidth = metrics.widthPixels;
		}

		float ratioHeight = (float) height / localHeight;
		float ratioWidth = (float) width / localWidth;

		// The dimension that overflows the screen more sets the scale, and the other one is
		// divided by the same ratio.
		if (ratioHeight > ratioWidth) {
			width = (int) (width / ratioHeight);
			height = localHeight;
            widthDp = (int) (width / density);
            heightDp = (int) (localHeight / density);
            new StringBuilder().append(decryptString(698, encodedStrings[48], encodedStrings[20])).append(ratioHeight)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(ratioWidth)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(width)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(height)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(widthDp)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(heightDp);
            Logger.doNothing();
		} else {
			width = localWidth;
			height = (int) (height / ratioWidth);
            widthDp = (int) (localWidth / density);
            heightDp = (int) (height / density);
            new StringBuilder().append(decryptString(741, encodedStrings[66], encodedStrings[188])).append(ratioHeight)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(ratioWidth)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(width)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(height)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(widthDp)
                    .append(decryptString(766, encodedStrings[21], -encodedStrings[207])).append(heightDp);
            Logger.doNothing();
		}
    }

	/**
	 * Remove old views.
	 */
	private void removeOldViews() {

		// WebView children are destroyed after removal; other views are only detached. The list is
		// cleared afterwards so no view is removed twice.
		for (View view : oldViews) {
			removeView(view);
			if (view instanceof WebView) {
				((WebView) view).destroy();
			}
		}
		oldViews.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onConfigurationChanged(android
	 * .content.res.Configuration)
	 */
	@Override
	protected final void onConfigurationChanged(final Configuration newConfig) {
		// Message 2 is queued before the resize, then a loaded child receives layout params with
		// the new pixel size; unknown banner types and a missing parser leave the layout as it is.
		super.onConfigurationChanged(newConfig);
		try {

			String bannerTypeTmp;

			if (banner360Parser == null)
				return;

			// These three banner types resize the ImageBanner, while the rich media type below
			// resizes the MraidView.
			if (((bannerTypeTmp = banner360Parser.getBannerType())
					.equals(decryptString(731, encodedStrings[80], encodedStrings[20]))
					|| bannerTypeTmp
							.equals(decryptString(769, encodedStrings[48], encodedStrings[87])) || bannerTypeTmp
						.equals(decryptString(328, encodedStrings[329], encodedStrings[41])))) {

				handler.sendEmptyMessage(2);

                resizeBanner(bannerTypeTmp, banner360Parser.getWidth(),
                        banner360Parser.getHeight());

				if (imageBanner != null) {
					if (imageBanner.isAdLoaded()) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
						updateViewLayout(imageBanner, lp);
					}
				}

			} else if (bannerTypeTmp.equals(decryptString(750, encodedStrings[96], encodedStrings[48]))) {

				handler.sendEmptyMessage(2);

                resizeBanner(decryptString(750, encodedStrings[96], encodedStrings[48]), banner360Parser.getWidth(),
                        banner360Parser.getHeight());

				if (mraidView != null) {
					if (mraidView.isAdLoaded()) {

						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
						updateViewLayout(mraidView, lp);
					}

				}

			}

		} catch (Exception e) {
			Logger.logInfoWithThrowable(decryptString(645, encodedStrings[221] + 1, encodedStrings[115] - 1), e);
		}
	}

	/**
	 * Restores the original background of the banner.
	 */
	private void setBackGround() {

		try {
            // setBackground exists from API 16; older versions use setBackgroundDrawable with the
            // same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(bannerBgDrawable);
            } else {
                setBackgroundDrawable(bannerBgDrawable);
            }
		} catch (Exception e) {
			// Ignore this error.
		}

	}

	@Override
	protected final int getAdWidth() {
		return width;
	}

	@Override
	protected final int getAdHeight() {
		return height;
	}

    /**
     * Read only by the runnable posted in parseAd, from index 4 to the end.
     */
    private static final byte[] encodedBannerType = {33, 6, -45, -25, 11, 8, -3, 11, -12, 10, 3, -3, 10};

    private static int bannerTypeSeed = 93;

    private static final byte[] encodedStrings = new byte[]{109, 103, -25, -123, -4, 13, -4, 34, -36, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -77, -4, 13, -4, -6, -6, 6, 70, -67, 0, -14, -1, 8, -14, 81, -66, -4, 14, -20, 3, -36, 13, -4, -6, -6, 6, 70, -67, 0, -14, -1, 8, -14, 81, -66, -4, 8, 5, -6, 8, -15, 7, 0, -6, 7, -8, -8, 13, 42, 25, -2, 4, -2, 46, -36, -5, 11, -7, 1, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 70, -34, -36, 13, -20, 3, -19, 86, -71, -13, 2, 1, 76, -57, 10, -32, 49, 25, 2, 43, 25, -5, 11, -7, 1, 68, -86, 2, 5, 75, -74, -11, 82, -79, -8, 8, -1, -36, 67, -77, -4, 13, -4, -2, 0, 67, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, -1, -14, -36, 67, -86, 2, 5, 75, -74, -11, 82, -79, -8, 8, -1, -46, -1, 2, -4, 81, -74, -6, 77, -80, 0, 42, -45, 0, 7, -4, 1, -15, 2, 16, -20, 10, -7, 0, 42, -38, 6, -14, 6, 1, 0, -20, -2, -13, 12, -15, 10, 71, -85, 10, -5, 7, 68, -68, -6, 6, -14, 6, 1, 0, 53, -17, 29, -36, 67, -79, -2, -6, 83, -77, -4, 13, -4, -2, 0, 53, 13, -46, -38, 16, -9, 4, 67, -69, 2, -20, 18, 64, -74, -11, 82, -79, -8, 8, -1, 61, -36, 13, -20, 3, -19, 86, -69, -2, -15, -2, 1, 2, -11, 19, 0, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 70, -34, -36, 13, -20, 3, -19, 60, 25, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -74, -6, 4, -12, 7, 2, -18, 16, -6, 6, 70, -66, -4, -36, 67, -83, 12, -13, -5, 15, -15, -2, 14, 0, 67, -67, -4, -2, -10, -4, 8, -6, 6, 70, -83, 12, -2, -13, 12, -15, 10, 71, -85, 10, -5, 7, 54, 13, -34, -34, -14, -4, -3, 10, -6, 6, 70, -83, 12, -13, -5, 15, -15, -2, 69, -1, -1, 13, -36, 13, -20, 3, -19, 86, -70, -14, -1, 2, -4, 55, 25, -36, 67, -83, 12, -13, -5, 15, -15, -2, 83, -74, -11, 82, -69, -6, -11, 17, -2, -11, 6, 0, 53, -20, -9, -3, -8, 16, 16, -22, -5, 7, -14, 29, -21, -11, 12, 3, -4, 67, -66, -4, 15, -21, -11, 12, 3, -4, 4, 11, 2, -20, 14, 16, -22, -5, 7, -14, 44, -52, 20, -3, -12, -5, 10, -7, 0, -18, -18, -2, 13, -14, 8, -6, 6, 70, -70, -20, 20, -3, -12, -5, 10, -7, 0, -36, 67, -79, -2, -6, 83, -77, -4, 13, -4, -2, 0, 7, 0, -6, -13, 7, 13, -20, 12, 1, -18, 18, -14, 6, -6, 6, -36, 13, -4, -6, -6, 6, 70, -46, -38, 16, -9, 4, 67, -66, -4, 53, -1, -10, 3, 0, 8, -52, 18, 1, -18, 10, -7, 0, 77, -80, 11, -1, -19, 2, 12, 0, 67, -88, 14, -2, -4, 6, 68, -81, 14, -18, -2, 9, -6, 6, 70, -35, -32, -14, -1, 8, -14, 81, -66, -4, 67, -75, -10, 3, 0, 51, 25, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -77, -4, 13, -4, -6, -6, 6, 70, -83, 8, 5, -6, 71, -78, 7, 0, -6, 7, 64, -67, 0, -14, -1, 8, -14, 81, -66, -4, 14, -8, 42, -74, -11, 82, -69, -6, -11, 17, -2, -11, 6, 0, 55, 11, -81, 3, 6, 3, -19, 13, 68, -70, -10, 12, -2, -11, 6, 68, -85, 4, 78, -83, 12, 1, -3, -5, -14, 16, 68, -66, -4, -16, 68, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -83, 12, -9, -3, -8, 12, -6, 6, 70, -34, -36, -19, 12, 3, -19, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -77, -4, 13, -4, -6, -6, 6, 70, -66, -4, 53, -14, -7, 70, -69, 2, -20, 18, 64, -74, -11, 82, -79, -8, 8, -1, -46, -2, -6, 11, 2, -14, 81, -66, -4, 67, -83, 12, -13, -5, 15, -15, -2, 83, -74, -11, 82, -66, -12, -7, 12, 3, -4, -22, 88, -74, -6, 77, -81, -3, 2, 7, -12, 12, -15, -1, 68, 13, -49, -29, 6, 3, -19, 13, 68, -88, 21, -9, -12, 69, -1, -1, -20, -9, -3, -8, 16, 16, -22, -5, 7, -14, 29, -21, -11, 12, 3, -4, -36, 13, -20, 3, -19, 86, -77, -4, -5, -2, 83, -71, -10, -7, 17, -19, 1, 68, 13, -51, -20, -9, -3, -8, 12, -6, 6, 70, -85, 11, -11, 12, 3, -4, 37, -1, -1};

    /**
     * Returns a string of _length_ + 1 chars. The first byte is 117 minus _seedValue_, and each
     * following byte is the previous one minus the table entry at a position starting from 815
     * minus _index_, minus one. The bytes become chars with a zero high byte, and the result is
     * interned.
     */
    private static String decryptString(int _index_, int _length_, int _seedValue_) {
        byte[] encoded_bytes = AdView.encodedStrings;
        _length_++;
        int seedValue = 117 - _seedValue_;
        int index = 0;
        int position = 815 - _index_;
        byte[] char_array = new byte[_length_];
        while (true) {
            char_array[index++] = (byte) seedValue;
            if (index == _length_) {
                return new String(char_array, 0).intern();
            }
            seedValue = seedValue - encoded_bytes[position] - 1;
            position++;
        }
    }

    private static int stringSeed = 0x87;

}
