package com.ralrelio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a rich-media banner's calendar event to the device's calendar, and finishes when the
 * calendar answers.
 */
public final class BrowserActivity extends Activity {
    static final String EXTRA_EVENT = "event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            CalendarEvent.createCalendarIntent(this, getIntent().getStringExtra(EXTRA_EVENT));
        } catch (Exception e) {
            Logger.logErrorWithThrowable("Calendar event failed", e);
            // Finishes here only when building the calendar intent fails; otherwise it waits for
            // onActivityResult.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than 7 leaves the activity open.
        if (requestCode == 7) {
            finish();
        }
    }
}
