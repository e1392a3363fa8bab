package com.ralrelio.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The SDK's full-screen activity. Started with the EULA page as its one extra and no action, it
 * shows the consent dialog.
 */
public final class AdActivity extends Activity {
    private static boolean activityShowing;
    private static boolean adShowing;
    private static boolean movedToBack;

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
        activityShowing = true;
        Bundle extras = getIntent().getExtras();
        if (getIntent().getAction() == null && extras != null && extras.size() == 1) {
            new EulaDialog(this, extras.getString(extras.keySet().iterator().next())).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        activityShowing = false;
        adShowing = false;
        super.onDestroy();
    }
}
