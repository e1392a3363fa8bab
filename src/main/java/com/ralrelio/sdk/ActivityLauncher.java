/*
 * Static helpers that build implicit intents and start them from any Context given; openLink does
 * the same as openUrl.
 */
package com.ralrelio.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens addresses and shares text through the apps of the device.
 */
final class ActivityLauncher {
    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a Context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser's title is the subject.
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
