/*
 * Runs the example activity with the test server's URL passed as the "server" extra. It takes the
 * AdActivity the SDK starts, prints a tree of the consent dialog's views, clicks accept and prints
 * the startup request's path. It prints rather than asserts, so it shows the flow step by step.
 */
package com.ralrelio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ralrelio.example.ExampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs README's example under Robolectric against the ad server's stand-in:
 * mvn -B test -Dtest=ExampleRun
 */
public class ExampleRun extends SdkTestBase {
    @Test
    public void run() throws Exception {
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("server", server.url())).setup().get();
        System.out.println("example: SDK started against the ad server's stand-in at " + server.url());
        // The waitFor result is not checked here. If no activity was started,
        // getNextStartedActivity gives null to buildActivity.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Robolectric.buildActivity(AdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.custom holds the dialog's own content view.
        System.out.println("example: on screen: " + describe(dialog.getWindow().getDecorView().findViewById(android.R.id.custom), ""));
        System.out.println("example: the user taps accept");
        control(dialog.getWindow().getDecorView(), -1).performClick();
        waitFor(() -> server.find("/startup") != null);
        System.out.println("example: the ad server's stand-in got the startup request: " + server.find("/startup").path);
    }

    /** The dialog's views, by kind. */
    static String describe(View view, String indent) {
        // -2 is the decline link's id, the same one the base class's click uses.
        String kind = view instanceof WebView ? "WebView (the EULA page)" : view instanceof Button ? "Button (accept)"
                : view.getId() == -2 ? "TextView (decline link)" : view.getClass().getSimpleName();
        StringBuilder text = new StringBuilder("\n" + indent + "consent dialog " + kind);
        // WebView is itself a ViewGroup, but its children are skipped so the page shows as one
        // entry.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return text.toString();
    }
}
