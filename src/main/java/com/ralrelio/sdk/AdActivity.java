/*
 * onCreate picks one of three screens from the starting intent and finishes when the intent
 * matches none. The static flags tell the rest of the SDK whether this activity exists and whether
 * an ad is on screen.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.StringReader;

/**
 * The SDK's full-screen activity. Started with AppWallDialog's action, it shows a full-page ad
 * in the app wall's dialog; with VastAdTask's, it plays a video; started with the EULA page as its one extra and no action, it shows
 * the consent dialog.
 */
public final class AdActivity extends Activity {
    private static boolean activityShowing;
    private static boolean adShowing;
    private static boolean movedToBack;
    /**
     * Holds the app wall or EULA dialog; the video branch leaves it null.
     */
    Dialog dialog;

    static boolean isActivityShowing() {
        return activityShowing;
    }

    static boolean isAdShowing() {
        return adShowing;
    }

    static void setMovedToBack(boolean moved) {
        movedToBack = moved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the branches, so it is true even for an intent that finishes at once;
        // onDestroy clears it.
        activityShowing = true;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (AppWallDialog.isAppWallStart(intent)) {
            adShowing = true;
            ProgressDialog progressDialog = new ProgressDialog(this);
            // The progress dialog is shown first and then handed to AppWallDialog.
            progressDialog.show();
            dialog = new AppWallDialog(this, progressDialog);
        } else if (VastAdTask.ACTION_VIDEO.equals(intent.getAction())) {
            try {
                // A missing extra makes the StringReader or Uri.parse throw. The catch reports the
                // error and finishes.
                XmlParser parser = new XmlParser(new StringReader(intent.getStringExtra(VastAdTask.EXTRA_VAST)));
                VpaidLayout video = new VpaidLayout(this, parser, new Handler(), Uri.parse(intent.getStringExtra(VastAdTask.EXTRA_MEDIA)),
                        null, Main.messageHandler);
                setContentView(video);
                // If start throws after this, the catch finishes and onDestroy clears the flag
                // again.
                adShowing = true;
                video.start();
            } catch (Throwable e) {
                Logger.logWarningWithThrowable("Video error", e);
                Main.messageHandler.onAdError("The video could not be played");
                finish();
            }
        } else if (intent.getAction() == null && extras != null && extras.size() == 1) {
            // The key of the single extra is not checked; its string value is taken as the EULA
            // page.
            dialog = new EulaDialog(this, extras.getString(extras.keySet().iterator().next()));
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both flags are static, so destroying any instance clears them for the whole process.
        activityShowing = false;
        adShowing = false;
        super.onDestroy();
    }
}
