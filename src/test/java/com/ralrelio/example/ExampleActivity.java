/*
 * Sets up the SDK from an activity and prints each callback it gets. onCreate sets server URL, app
 * key and both listeners on AdConfig, then builds Main with this activity. Each callback writes
 * one line to standard output with its name and any numeric, boolean or ad type argument. Message
 * strings are left out.
 */
package com.ralrelio.example;

import android.app.Activity;
import android.os.Bundle;

import com.ralrelio.sdk.AdConfig;
import com.ralrelio.sdk.AdListener;
import com.ralrelio.sdk.EulaListener;
import com.ralrelio.sdk.Main;

/**
 * A host app's activity, as README tells a host app to start the SDK. It prints every callback
 * it gets, without the SDK's messages. The ad server's address comes in the intent's "server" extra.
 */
public class ExampleActivity extends Activity implements AdListener, EulaListener {
    Main main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the launching intent has no "server" extra, so the URL
        // passed here may be null.
        AdConfig.setServerUrl(getIntent().getStringExtra("server"));
        AdConfig.setAppKey("example-app-key");
        AdConfig.setAdListener(this);
        AdConfig.setEulaListener(this);
        // Every AdConfig setter runs before Main is constructed, so any setting Main reads while
        // it is built is already in place.
        main = new Main(this);
    }

    /**
     * The fixed "example: " prefix lets these lines be filtered out of the rest of standard
     * output.
     */
    static void print(String callback) {
        System.out.println("example: " + callback);
    }

    public void showingEula() { print("EulaListener.showingEula()"); }
    public void optinResult(boolean optIn) { print("EulaListener.optinResult(" + optIn + ")"); }
    public void onAdShowing() { print("AdListener.onAdShowing()"); }
    /**
     * Only the callback name is printed; the message argument is dropped.
     */
    public void onAdError(String message) { print("AdListener.onAdError(...)"); }
    /**
     * The code is printed but the message is not.
     */
    public void onAdErrorCode(int code, String message) { print("AdListener.onAdErrorCode(" + code + ", ...)"); }
    public void onAdRequestFailed(int code, String message) { print("AdListener.onAdRequestFailed(" + code + ", ...)"); }
    public void onIntegrationError(String message) { print("AdListener.onIntegrationError(...)"); }
    public void onAdCached(AdConfig.AdType adType) { print("AdListener.onAdCached(" + adType + ")"); }
    public void onAdClicked() { print("AdListener.onAdClicked()"); }
    public void onAdLoaded() { print("AdListener.onAdLoaded()"); }
    public void onAdLoading() { print("AdListener.onAdLoading()"); }
    public void onAdClosed() { print("AdListener.onAdClosed()"); }
    public void noAdAvailable() { print("AdListener.noAdAvailable()"); }
}
