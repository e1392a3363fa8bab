/*
 * Shows a consent dialog with a license page in a WebView above a decline link and an accept
 * button, and posts the user's choice to a server. showEulaIfNeeded fetches the page HTML on a
 * background thread, marks a dialog as showing under the EulaDialog.class lock and starts
 * AdActivity with that HTML. The constructor, which takes an AdActivity and an HTML string, builds
 * the views and loads the HTML, or a built-in page when it is empty. Decline, accept or Back all
 * run handleOptin, which closes the dialog and its host, stores the choice in the static
 * optinChoice and calls launchNewHttpTask to post it on a new thread. onTaskComplete then restarts
 * Main on the UI thread. Keys, labels, addresses and log text are built by the two decodeString
 * helpers from byte tables.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The dialog is its own show, dismiss and cancel listener and its own HTTP callback, so every
 * lifecycle event and the server reply arrive at methods of this one instance.
 */
final class EulaDialog extends AlertDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, HttpTaskCallback {
    /**
     * Host activity: the context for every view and intent here, and the activity that handleOptin
     * finishes once a choice is made.
     */
    final Activity activity;
    /**
     * Read from AdConfig once, at construction; it may be null, so each use checks it first.
     */
    private EulaListener listener;
    /**
     * Set in the constructor and nulled by onDismiss after the WebView is destroyed, so a later
     * dismiss skips the teardown.
     */
    private WebView webView;
    /**
     * Shared by all instances: handleOptin writes the accept or decline value here before
     * launchNewHttpTask reads it, and onTaskComplete uses it in its log line.
     */
    private static String optinChoice = null;
    /**
     * Source bytes for the outer decodeString: each string starts from a value computed from one
     * key and then walks this table, subtracting one entry per following character. Many call
     * sites pass entries of this same table as their keys.
     */
    private static final byte[] encodedData = {28, -20, 110, -36, -45, 0, 3, -3, 82, -73, -5, 78, -37, -16, 9, 11, 33, -68, -5,
            -10, 6, 4, -10, 0, 69, -45, 0, 3, -3, 82, -73, -5, 78, -69, -16, 9, 11, 65, -66, -5, -51, -19, 7, 10, -8, 7,
            52, 3, -58, -12, 7, 1, -9, 7, -5, 3, -10, 11, -1, 3, 7, 2, -10, 11, -39, 9, 0, 28, -31, 6, -5, -6, 15, -13,
            45, -51, 21, -2, -11, -4, 11, -6, 1, 78, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -83, 14,
            -9, 10, -5, -5, 7, 71, -79, -1, -4, 71, -60, -5, 78, -73, -5, 8, -9, -12, 13, -9, 11, -5, -36, -29, -19, 19,
            39, 26, -1, -4, 43, -37, -4, -3, 13, 4, -13, -17, 17, -9, -6, 3, 15, -13, 5, -10, 11, 2, -13, 5, 12, -13,
            15, -19, 4, 69, -57, -12, 7, 1, 1, 14, 25, -11, -1, -4, 21, -10, -5, -4, 8, -4, -17, 17, -1, -7, 6, -3, -18,
            -37, -10, 3, 4, 11, -24, 89, -48, -34, 9, -13, 21, -2, -22, 89, -6, 6, -52, -17, -13, 5, -6, -5, -1, -5, 9,
            -14, 14, 13, -2, -38, 12, -9, 39, -36, 5, 18, 17, -15, -17, 48, -70, 8, 23, 38, -56, 4, 29, -31, 39, 0, -24,
            18, -18, -18, 9, -11, 28, -30, 13, 49, -58, -9, 27, -31, 55, -19, -5, 2, 14, -42, 17, -20, 58, 0, -22, 7,
            -7, 5, -5, 6, -16, 9, 11, 33, -3, 21, -33, -4, -30, 12, -12, 12, -12, 12, 1, 14, 57, -11, -12, 0, 4, 54, 11,
            0, -50, -15, 0, 1, -3, -2, 19, -11, 62, -51, -8, -9, 2, -5, 2, 11, 58, -53, -12, 2, 62, -22, -16, 9, 11, 9,
            -64, 73, -15, 0, 39, -27, -30, -13, 11, -2, -7, -16, 9, 11, 2, -4, -12, 1, 25, -10, 34, -51, 27, -5, 23,
            -22, -45, 64, -47, 5, 28, -36, -10, 28, 2, -21, -13, 22, 27, -14, -36, 25, 30, 14, -53, 8, 48, 2, -70, 20,
            47, -15, 18, -49, 10, 35, -66, -68, 3, -19, 19, 65, -83, 14, -9, -6, 58, 26, -1, -4, 37, -38, 1, -3, 2, 0,
            10, 8, -13, -22, -10, 10, -10, 10, -10, -48, 9, 11, 65, -76, 11, -13, 7, 45, 26, -44, -12, 7, 1, 46, 2, -38,
            -13, 11, -21, 89, -83, -1, -5, 13, 7, 40, 22, -59, 1, -2, -8, 4, -11, 3, -6, 7, 10, 42, 23, -32, 15, -15,
            15, -15, 15, -7, -43, -9, 1, -6, 71, -57, 5, -12, 4, -3, -13, 63, -7, -49, 9, 8, -11, 49, -43, -9, 1, -6,
            71, -70, 10, -17, 21, 43, 9, 0, -63, -4, 57, -49, 3, -5, 9, 56, -59, 3, -4, 2, -1, -12, 58, 9, -7, -56, -8,
            81, -23, 2, -52, 80, -65, -11, 3, 2, -7, 49, 22, -67, -11, 2, -1, 11, 3, -19, 82, -23, -22, -20, -1, -10,
            83, -65, -15, 0, 80, -73, -10, 83, -65, -3, 55, -70, -2, 5, 0, 1, -3, -2, 15, 1, 68, -65, -13, 10, 68, -79,
            -6, 3, 82, -65, -3, -18, 17, -13, -2, 11, -10, 10, -5, 7, 71, -78, 9, -15, -3, 8, -3, 7, 63, 12, -33, -40,
            -9, 2, -5, 2, 11, 60, 12, -41, -37, 11, 53, 2, 12, -87, 14, -3, 0, 76, -80, 4, 11, -2, -2, 69, -73, -5, -6,
            15, -13, 13, -14, -1, 84, -66, 1, -18, 14, 1, 68, -65, -3, -15, 83, -87, 14, -11, 12, -1, -5, 78, -84, 12,
            -1, -10, 83, -65, -15, 0, 66, 14, -28, 13, -65, 50, 2, -52, 80, -65, -11, 3, 2, -7, 49, 22, -67, -11, 2, -1,
            11, 3, -19, 82, -23, -3, -40, -9, 2, -5, 2, 11, 72, -65, -20, 1, 5, 2, 12, -19, 11, 6, 2, -11, 0, -13, 89,
            -67, -12, 3, 0, 7, 2, -17, 1, 83, -67, -2, -13, -2, 19, -8, -5, 78, -68, 3, -19, 19, 65, -70, -12, 3, 2, 77,
            -89, 10, -6, 3, 82, -68, -1, -17, 13, 6, -2, 57, 12, -73, -5, 11, -9, -9, 17, -5, -5, 7, 71, -65, 65, -68,
            -1, -17, 13, 6, -2, 69, -41, 5, 24, 12, -41, -7, 48, -65, -3, 0, -14, 13, -14, 0, 71, 12, -65, -13, 10, 68,
            -65, 65, -76, 3, -10, -1, 84, -79, 9, 70, -65, -15, 0, -3, 83, -73, -5, -5, -1, 19, -11, 0, 7, 1, 68, -79,
            1, 78, -89, 10, -6, 3, 82, -68, -1, -17, 13, 6, -2, 55, 14, -33, -40, -9, 2, -5, 2, 11, 72, -77, 12, -24,
            89, -65, -11, -7, 4, 79, -82, 13, 2, -2, -4, -13, 17, 69, -73, -5, 8, -9, -3, 5, 12, -19, 11, -6, 1, 78,
            -86, 13, 8, 65, -84, 12, 3, 69, -71, -11, 17, -13, -6, 15, 1, 68, -65, -15, 0, 80, -80, 11, -13, 5, 4, -10,
            0, 10, -6, 1, -5, 83, -73, -5, 78, -84, 12, 3, 69, -80, -2, 9, -6, -3, 82, -83, 16, -15, 13, 0, -9, 66, 12,
            -73, -5, 11, -9, -9, 17, -5, -5, 7, 71, -89, 10, -6, 3, 82, -80, -2, 13, 2, -6, -10, 14, 69, -71, 2, -10, 3,
            -3, 12, 2, -19, 11, -6, 1, 66, 12, -66, -16, 3, -8, 4, 14, -13, 82, -72, -1, -10, -1, 5, -3, -7, 77, 12,
            -65, -13, 10, 68, -69, -8, 12, -8, -3, 76, -65, -3, 0, -14, 13, -14, 0, 69, 14, -51, -28, 2, 8, 69, -79, 9,
            70, -84, 12, 3, 69, -73, -5, 8, -9, -3, 5, 12, -19, 11, -6, 1, 78, -33, -40, -9, 2, -5, 2, 11, 72, -67, -12,
            3, 0, 7, 2, -17, 1, 83, -67, -12, 2, 8, -14, 83, -70, -12, 3, 2, 77, -89, 10, -6, 3, 82, -68, -1, -17, 13,
            6, -2, 69, -79, -6, 1, 1, 10, 5, -1, 69, -79, 9, 70, -84, 12, -1, -10, 83, -65, -15, 0, 66, 14, 0, -33, -40,
            -9, 2, -5, 2, 11, 72, -87, 14, -3, 0, 76, -67, -12, 3, 0, 7, 2, -17, 84, -73, -5, 8, -9, -3, 5, 12, -19, 11,
            -6, 1, 78, -79, 1, 78, -65, 65, -82, 13, -2, -14, 9, 11, -17, 82, -66, 1, -18, 10, -10, 83, -65, -13, 10,
            68, -77, 12, -24, 89, -28, -37, 65, -72, -10, 13, -1, 41, 22, -65, -12, 0, 4, 54, 11, 0, -72, 0, 0, 73, -51,
            -8, -9, 2, -5, 2, 11, 58, -53, -12, 2, 62, -69, 15, 2, -5, -6, -1, 3, -3, 8, -18, 26, -17, -2, 9, -13, 21,
            -2, -22, 74, 12, -80, 11, 7, -17, 9, -5, 7, 64, -23, -53, 11, 7, -17, 13, 41, 13, -50, 35, 30, -68, 3, -19,
            19, 65, -67, -12, 3, 0, 7, 2, -17, 15, 1, 68, -87, 14, -11, 12, 72, -84, 12, -1, -9, 14, 68, -80, 15, -17,
            -2, 11, 4, -14, 71, 12, -73, -5, 11, -9, -9, 17, -5, -5, 7, 71, -70, -9, -3, 82, -65, -13, 13, -11, -13, 5,
            11, 6, -16, 83, -79, -3, 82, -83, 14, -2, -6, 8, -9, -6, 19, -19, 11, -6, 1, 64, -14, 13, -65, 50, 2, -52,
            80, -65, -11, 3, 2, -7, 49, 22, -67, -11, 2, -1, 11, 3, -19, 82, -23, -4, -55, 89, -67, -9, 3, 6, -8, 2, -5,
            7, 71, -6, -75, -4, 6, -5, 57, -20, 4, 31, 6, -75, -4, 6, -5, 57, 27, -89, 10, -6, 85, -80, -2, 3, -7, 13,
            5, -1, 69, -69, -19, 8, 4, 3, 6, -6, -11, 84, -67, -12, 1, -5, 14, -9, -6, 84, -84, 5, 79, -65, -11, 0, -3,
            -8, 87, -33, -40, -9, 2, -5, 2, 11, 72, -84, 5, 53, 26, -8, -57, 56, 9, -67, -12, 3, 0, 7, 2, -17, 72, 12,
            -85, 2, 14, 57, 12, -65, -13, 10, 68, -83, 11, 7, -17, 13, 69, -68, 3, -19, 19, 65, -65, -18, 83, -68, -1,
            -14, 16, -15, 9, 7, -3, 1, 68, -73, -5, 78, -73, -11, 1, 83, -28, -37, 65, -72, -10, 13, -1, 41, 22, -65,
            -12, 0, 4, 54, 11, 0, -72, 0, 0, 73, -51, -8, -9, 2, -5, 2, 11, 58, -53, -12, 2, 62, -69, 15, 2, -5, -6, -1,
            3, -3, 8, -18, 26, -17, -2, 9, -13, 21, -2, -22, 74, 8, -23, -22, -17, 2, -5, -6, -1, 3, -3, 8, -18, 89,
            -48, -34, 9, -13, 21, -2, -22, 89, -51, -33, 19, -19, 15, -8, 8, -9, -6, 56, 13, -50, 35, 3, 27, -65, -13,
            10, 68, -8, -58, 57, 9, -84, 5, 79, -65, -18, 0, 4, 12, -6, 8, -19, 15, 69, -84, 12, 3, 69, -39, -40, 0, 8,
            -5, 7, 69, -33, -35, -18, 17, -13, -2, 11, -10, 10, -5, 7, 71, -41, 5, 36, -70, -12, 3, 2, 77, -89, 10, -6,
            3, 82, -68, -1, -17, 13, 6, -2, 69, -87, 14, -11, 12, 72, -79, -5, 12, 3, -13, 82, -73, -5, 8, -9, -3, 5,
            12, -19, 11, -6, 1, 78, -73, -11, 84, -67, -12, 3, 0, 7, 2, -17, 1, 83, -65, -1, -13, -6, 1, 84, -89, 10,
            -6, 3, 82, -68, -1, -17, 13, 6, -2, 57, 12, -73, -5, 11, -9, -9, 17, -5, -5, 7, 71, -80, 11, -13, -1, 10,
            -10, -1, 15, -9, -6, 84, -68, -1, -17, 13, 6, -2, 69, -73, 5, -1, -9, -6, 11, 3, -3, 4, -13, -1, 83, -65,
            -13, 10, 53, -64, -3, 82, -80, 11, -13, -1, 4, 1, 13, -11, 0, -13, 89, -73, 5, -1, -9, -6, 11, 3, -3, 8, -1,
            -10, 7, 69, -73, -5, 8, -9, -3, 5, 12, -19, 11, -6, 1, 64, 14, -37, -49, 17, -9, 78, -73, 3, 70, -89, 10,
            -6, 85, -67, -9, 3, 6, -8, 75, -6, -75, -4, 6, -5, 57, -8, -30, -13, 11, -2, -7, 70, -75, -4, 6, -5, 57, 15,
            12, -33, -40, -9, 2, -5, 2, 11, 72, -87, 14, -3, 0, 76, -83, -1, 11, -3, 0, 76, -66, -3, 69, -65, -1, -10,
            7, 69, -84, 5, 79, -67, -12, 3, 0, 7, 2, -17, 84, -68, 3, -19, 19, 65, -65, -13, 10, 68, -80, -2, 3, -7, 13,
            5, -1, 69, -89, 10, -6, 85, -87, 14, -11, 12, 72, -73, -5, -6, 15, -13, 13, -14, -1, 84, -66, 1, -18, 14, 1,
            68, -65, -3, -15, 83, -85, 7, 2, 7, -14, 0, 83, -89, 10, -6, 85, -79, -1, -4, 71, -66, -6, 1, 70, 14, 0,
            -52, -27, 79, -76, 7, 4, -17, 4, 78, -77, -2, -3, 13, 69, -65, -1, -13, -6, 1, 84, -89, 10, -6, 3, 82, -73,
            -5, 8, -9, -3, 5, 12, -19, 11, -6, 1, 78, -67, -5, -7, 6, 6, -2, -14, 71, 12, -86, 13, -10, 10, -11, 84,
            -28, -37, 65, -72, -10, 13, -1, 41, 22, -65, -12, 0, 4, 54, 11, 0, -72, 0, 0, 73, -51, -8, -9, 2, -5, 2, 11,
            58, -53, -12, 2, 62, -69, 15, 2, -5, -6, -1, 3, -3, 8, -18, 26, -17, -2, 9, -13, 21, -2, -22, 74, 12, -64,
            -5, -7, 6, 6, -2, -14, 76, -23, -27, -22, -6, 3, 82, -41, -37, 8, -9, -3, 5, 12, -19, 11, -6, 1, 78, -35,
            -37, -7, 6, 6, -2, -14, 55, 13, -50, 35, 16, -14, 13, -65, 50, 2, 13, -51, -13, 11, -21, 59, 2, 13, -57,
            -12, 7, 1, 46, -35, -18, 17, -13, -2, 11, -10, 14, -13, 82, -41, 5, 36, -78, -1, -5, 84, -70, -9, -6, 7, 10,
            54, -1, -17, 13, 6, -2, 16, -25, 5, -8, -4, 16, -9, 9, -14, 0, -28, -51, 21, -2, -11, -4, 11, -6, 1, 78,
            -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -83, 14, -9, 10, -5, -5, 7, 71, -79, -1, -4, 71,
            -60, -5, 78, -73, -5, 8, -9, 1, -3, -2, -1, 14, -14, 16, -14, 14, 9, -15, 15, -13, 9, -14, 14, -11, 19, -11,
            3, 8, -13};
    /**
     * Combined with constants by bitwise AND at several call sites to form decodeString keys; no
     * code here changes it.
     */
    private static int seed = 243;

    static {
        // Uses the same three arguments as the decline branch of handleOptin, so until a choice is
        // made optinChoice holds the decline value.
        byte b = encodedData[20];
        optinChoice = decodeString(b, b | 369, encodedData[21]);
    }

    /**
     * Builds the EULA address from a table prefix, a language fragment chosen by
     * AdConfig.getEulaLanguage() and a table suffix, logging the fragment on the way. The cases
     * differ only in their decodeString keys. ENGLISH and default pass identical arguments, so an
     * unlisted language gets the same fragment as ENGLISH. A null language makes the enum switch
     * throw NullPointerException, which reaches the caller.
     */
    protected static String getEulaUrl() throws Exception {
        String locale;
        switch (AdConfig.getEulaLanguage()) {
            case CHINESE:
                locale = decodeString(encodedData[632], 198, encodedData[145]);
                break;
            case JAPANESE:
                locale = decodeString(encodedData[131], 2080, encodedData[20]);
                break;
            case KOREAN:
                locale = decodeString(encodedData[434], seed & 901, encodedData[21]);
                break;
            case FRENCH:
                locale = decodeString(encodedData[361], seed & 382, encodedData[21]);
                break;
            case ARABIC:
                locale = decodeString(encodedData[46], 169, encodedData[21]);
                break;
            case SPANISH:
                locale = decodeString(encodedData[331], 138, encodedData[145]);
                break;
            case PORTUGUESE:
                locale = decodeString(encodedData[381], 2071, encodedData[116]);
                break;
            case GERMAN:
                locale = decodeString(encodedData[410], seed & 924, encodedData[21]);
                break;
            case ITALIAN:
                locale = decodeString(-encodedData[406], 2087, encodedData[145]);
                break;
            case TURKISH:
                locale = decodeString(encodedData[16], encodedData[282], encodedData[145]);
                break;
            case RUSSIAN:
                locale = decodeString(encodedData[366], 380, encodedData[145]);
                break;
            case ENGLISH:
                byte b = encodedData[220];
                locale = decodeString(b, b, encodedData[145]);
                break;
            default:
                byte b2 = encodedData[220];
                locale = decodeString(b2, b2, encodedData[145]);
                break;
        }
        Logger.logInfo(decodeString(encodedData[220], 392, encodedData[14]) + locale);
        // Prefix, fragment and suffix are joined with no separator, so any separator has to be
        // part of the table strings themselves.
        return decodeString(encodedData[90], 275, encodedData[16]) + locale + decodeString(encodedData[762], encodedData[1535], encodedData[15]);
    }

    /**
     * Builds the whole view tree in code. A vertical layout holds the WebView area first and a
     * 60dp bar with the decline text and accept button second. All setup sits in one try block, so
     * an exception finishes the host activity instead of leaving the constructor.
     */
    public EulaDialog(final AdActivity activity, String html) {
        super(activity);
        this.activity = activity;
        this.listener = AdConfig.getEulaListener();
        Logger.logInfo(decodeString(encodedData[240], seed & 956, encodedData[76]));
        try {
            setOnShowListener(this);
            setOnDismissListener(this);
            setOnCancelListener(this);
            setCanceledOnTouchOutside(false);
            // Outside touches never cancel. Cancelling stays off only until the layout is
            // complete, where setCancelable(true) turns it back on.
            setCancelable(false);
            // A window feature must be requested before the window's content is installed, so this
            // comes ahead of any layout work and setView.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            // The title is built in two stages: the table string is passed through
            // HttpConfig.decodeBase64.
            setTitle(HttpConfig.decodeBase64(decodeString(-encodedData[436], 204, encodedData[410])));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout mainLayout = new LinearLayout(this.activity);
            mainLayout.setLayoutParams(mainParams);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // Display density converts the 60dp bar height to pixels; at density 2.0 the bar is
            // 120 px.
            float scale = this.activity.getResources().getDisplayMetrics().density;
            LinearLayout bottomLayout = new LinearLayout(this.activity);
            bottomLayout.setGravity(Gravity.CENTER);
            // Three parsed colors make a top-to-bottom gradient. A bad color string is logged and
            // ignored, and the rest of the layout is still built.
            try {
                int[] colors = {Color.parseColor(decodeString(encodedData[8], 265, encodedData[145])), Color.parseColor(decodeString(encodedData[8], 386, encodedData[145])), Color.parseColor(decodeString(encodedData[8], encodedData[8] | 169, encodedData[145]))};
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                // setBackground exists only from API 16; older releases use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bottomLayout.setBackground(gradient);
                } else {
                    bottomLayout.setBackgroundDrawable(gradient);
                }
            } catch (Exception ex) {
                Logger.ignoreError(decodeString(encodedData[220], encodedData[76], encodedData[100]), ex);
            }
            // The bar is 60dp tall with a negative top margin of the same size, and the web area
            // has a 60dp bottom margin. At density 2.0 the web area ends 120 px above the bottom
            // and the bar pulls itself up 120 px into that gap, so both fit inside the
            // MATCH_PARENT parent.
            LinearLayout.LayoutParams layParamsAccept = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60.0f * scale), 2.0f);
            layParamsAccept.topMargin = (int) -(60.0f * scale);
            layParamsAccept.gravity = Gravity.BOTTOM;
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setLayoutParams(layParamsAccept);
            TextView declineTxt = new TextView(this.activity);
            declineTxt.setGravity(Gravity.CENTER);
            // Decline text and accept button both get weight 2.0 in the horizontal bar, so they
            // split its width equally.
            LinearLayout.LayoutParams layParamsDecline = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
            layParamsDecline.gravity = Gravity.CENTER;
            declineTxt.setLayoutParams(layParamsDecline);
            declineTxt.setTextColor(Color.BLACK);
            declineTxt.setTextAppearance(this.activity, android.R.attr.textAppearanceButton);
            SpannableString content = new SpannableString(decodeString(encodedData[632], 313, encodedData[21]));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            declineTxt.setText(content);
            // Ids -2 and -1 are the values of DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE.
            declineTxt.setId(-2);
            bottomLayout.addView(declineTxt);
            Button acceptBtn = new Button(this.activity);
            acceptBtn.setId(-1);
            acceptBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
            acceptBtn.setText(decodeString(encodedData[224], 2027, encodedData[5]));
            bottomLayout.addView(acceptBtn);
            bottomLayout.setBackgroundColor(Color.LTGRAY);
            LinearLayout webLayout = new LinearLayout(this.activity);
            LinearLayout.LayoutParams layParamsWebView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layParamsWebView.bottomMargin = (int) (60.0f * scale);
            webLayout.setLayoutParams(layParamsWebView);
            this.webView = new WebView(this.activity);
            // A null or empty html argument loads a page built from the table instead, with the
            // same MIME type and encoding strings as the fetched page. The null base URL leaves
            // relative links with no real origin to resolve against.
            if (html != null && !html.equals("")) {
                this.webView.loadDataWithBaseURL(null, html, decodeString(encodedData[51], encodedData[51] | 148, encodedData[42]), decodeString(encodedData[5], encodedData[5] | 271, encodedData[6]), null);
            } else {
                this.webView.loadDataWithBaseURL(null, decodeString(encodedData[277], 402, 1586), decodeString(encodedData[51], encodedData[51] | 148, encodedData[42]), decodeString(encodedData[5], encodedData[5] | 271, encodedData[6]), null);
            }
            this.webView.getSettings().setDefaultTextEncodingName(decodeString(-encodedData[436], 157, encodedData[6]));
            this.webView.setWebChromeClient(new WebChromeClient());
            this.webView.setWebViewClient(new EulaWebViewClient());
            this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webLayout.addView(this.webView);
            mainLayout.addView(webLayout);
            // The web area is added before the bar, so the bar lies below it and its negative
            // margin overlaps only the space the web area's bottom margin leaves free.
            mainLayout.addView(bottomLayout);
            setView(mainLayout);
            // Back now cancels the dialog, and onCancel treats that as a decline.
            setCancelable(true);
            // A decline tap takes the same path as Back: handleOptin with false.
            declineTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EulaDialog.this.handleOptin(false);
                }
            });
            // An accept tap is the only route to handleOptin with true.
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EulaDialog.this.handleOptin(true);
                }
            });
        } catch (Exception e) {
            this.activity.finish();
        }
    }

    /**
     * Closes the dialog and its host, records the choice and reports it. Dismissing first destroys
     * the WebView through onDismiss; then the task moves back and the activity finishes.
     * optinChoice has to be set before launchNewHttpTask, which reads it. The listener call sits
     * after the try block, so the listener hears the choice even when the network steps throw.
     */
    private void handleOptin(boolean agree) {
        try {
            dismiss();
            // moveTaskToBack(false) moves the task only when this activity is its root; the
            // returned flag tells AdActivity whether that happened.
            boolean moved = this.activity.moveTaskToBack(false);
            AdActivity.setMovedToBack(moved);
            // Clearing the showing flag lets showEulaIfNeeded start another dialog later.
            Main.setEulaShowing(false);
            this.activity.finish();
            if (agree) {
                byte b = encodedData[20];
                optinChoice = decodeString(b, 125, encodedData[6]);
                // Only agreement calls Main.setOptinDialogPref.
                Main.setOptinDialogPref(this.activity);
            } else {
                byte b2 = encodedData[20];
                // Decline stores the same value the static initialiser set.
                optinChoice = decodeString(b2, b2 | 369, encodedData[21]);
            }
            HttpPostTask.checkNetwork(this.activity);
            launchNewHttpTask();
        } catch (Exception e) {
            Logger.logWarning(decodeString(encodedData[220], 257, encodedData[6]) + e.getMessage());
        }
        if (this.listener != null) {
            this.listener.optinResult(agree);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            if (this.webView != null) {
                this.webView.stopLoading();
                this.webView.removeAllViews();
                this.webView.destroy();
            }
            this.webView = null;
        } catch (Throwable e) {
            Logger.ignoreError(decodeString(encodedData[220], encodedData[5], encodedData[360]), e);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        handleOptin(false);
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if (this.listener != null) {
            this.listener.showingEula();
        }
    }

    /**
     * An inner, non-static class, so it reaches the host activity through EulaDialog.this to start
     * link intents.
     */
    private final class EulaWebViewClient extends WebViewClient {
        private EulaWebViewClient() {
        }

        /**
         * Always returns true, so the WebView never navigates itself. Each link is handed to an
         * external VIEW intent in a new task. If no app can open the link, the tap is silently
         * dropped.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EulaDialog.this.activity.startActivity(i);
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * Builds the form fields for the stored choice and posts them to the eula address on a new
     * thread. This dialog is the HttpTaskCallback, so onTaskComplete receives the reply. Both
     * branches fill the same two keys with different values. Agreement sends the user agent and
     * network code. A refusal sends the session id run through HttpConfig.md5Hex and a fixed table
     * value, plus a readiness field. The app key is added in both cases.
     */
    public final void launchNewHttpTask() {
        HttpPostTask task;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The first field always carries optinChoice, which is still the initial decline value
            // if no choice was made.
            nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[877], 134, encodedData[6]), optinChoice));
            // This comparison uses the same arguments as the accept value in handleOptin, so this
            // branch is the agreement path.
            if (optinChoice != null && optinChoice.equals(decodeString(encodedData[20], 125, encodedData[6]))) {
                // Appending to an empty StringBuilder turns a null user agent into the text null
                // rather than a null field value.
                nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[85], 166, encodedData[61]), new StringBuilder().append(HttpConfig.getUserAgent()).toString()));
                nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[139], 2012, encodedData[100]), HttpConfig.getNetworkCode()));
            } else {
                String sessionId = HttpConfig.getSessionId();
                // A refusal needs a session id. A null or empty id throws NullPointerException,
                // caught below, so nothing is sent.
                if (sessionId == null || sessionId.equals("")) {
                    throw new NullPointerException(decodeString(encodedData[46], 1989, encodedData[348]));
                }
                nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[85], 166, encodedData[61]), HttpConfig.md5Hex(sessionId)));
                nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[139], 2012, encodedData[100]), decodeString(encodedData[46], 174, encodedData[51])));
                nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[360], 261, encodedData[6]), new StringBuilder().append(HttpConfig.isReady()).toString()));
            }
            nameValuePairs.add(new BasicNameValuePair(decodeString(encodedData[360], encodedData[360] | 289, encodedData[6]), HttpConfig.getAppKey()));
            Logger.logInfo(optinChoice + decodeString(encodedData[1302], encodedData[1302] | 34, encodedData[145]) + nameValuePairs);
            // Url is initialised with this activity before the eula address is looked up.
            Url.init(this.activity);
            String url = Url.getUrl(Url.UrlKey.eula, decodeString(encodedData[360], 325, encodedData[224]));
            task = new HttpPostTask(this.activity, this, nameValuePairs, url, 0L, false);
            // The request runs on its own named thread, so this method returns without waiting;
            // the reply comes back through onTaskComplete.
            Thread t = new Thread(task, decodeString(encodedData[20], seed & 941, encodedData[21]));
            t.start();
            // When a Main instance exists it is started right away, and onTaskComplete starts it
            // again after the reply. Without one, a StartupRequest is sent only when
            // AdControllerBase reports the EULA as accepted.
            if (Main.main != null) {
                Main.main.startMain();
            } else if (AdControllerBase.isEulaAccepted(this.activity)) {
                new StartupRequest(this.activity.getApplicationContext()).launchNewHttpTask();
            }
        } catch (NullPointerException e) {
            Logger.logErrorWithThrowable(decodeString(encodedData[127], encodedData[574], encodedData[579]), e);
        } catch (Exception e2) {
            Logger.logErrorWithThrowable(decodeString(encodedData[220], 2028, encodedData[434]), e2);
        }
    }

    /**
     * Static synchronized, so this quick check and the re-check inside the runnable share the
     * EulaDialog.class lock. It returns at once when the activity or a dialog is already showing.
     * Otherwise the fetch and the activity start run on a background thread, so the caller never
     * waits on the network.
     */
    protected static synchronized void showEulaIfNeeded(final Context c, final HandlerAdListener listener) {
        if ((!AdActivity.isActivityShowing()) && (!Main.isEulaShowing())) {
            Runnable eulaCheckRunnable = new Runnable() {
                // A separate table for the runnable's own decodeString. Inside run, encodedData
                // and decodeString refer to these members, not the outer ones.
                private static final byte[] encodedData = {58, -41, -1, -23, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 55,
                        11, -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 67, -74, -12, 83, -74, -6, 77, -46, -21, -14, 4, 2,
                        0, -15, -2, 69, 2, -20, 18};
                private static int seed = 149;

                // Decodes an obfuscated string from this runnable's encoded table.
                private static String decodeString(int lengthKey, int valueKey, int indexKey) {
                    // lengthKey 1 gives 4 bytes and lengthKey 0 gives 40. Any larger key makes the
                    // length negative, so callers need lengthKey of at most 1.
                    int length = 40 - 36 * lengthKey;
                    // The first byte starts as 68 * valueKey + 32, kept as an int, and only the
                    // stored copy is cut to 8 bits. For example, valueKey 2 gives 168, which is
                    // stored as -88.
                    int value = 68 * valueKey;
                    value += 32;
                    byte[] data = encodedData;
                    // Table reads begin at 39 * indexKey + 4.
                    int index = 39 * indexKey;
                    index += 4;
                    int pos = 0;
                    byte[] out = new byte[length];
                    int previous = 0;
                    int delta = 0;
                    boolean write;
                    if (data == null) {
                        previous = length;
                        delta = index;
                        write = false;
                    } else {
                        write = true;
                    }
                    while (true) {
                        if (write) {
                            out[pos++] = (byte) value;
                            if (pos == length) {
                                // new String(bytes, 0) maps each byte to the char with high byte
                                // 0, so negative bytes become chars 128 to 255.
                                return new String(out, 0);
                            }
                            previous = value;
                            delta = data[index];
                            write = false;
                            continue;
                        }
                        index++;
                        // Each further byte is the previous int value minus the current table
                        // entry minus one, then the index moves on. Byte k is byte k-1 minus
                        // data[39 * indexKey + 3 + k] minus 1.
                        value = previous + -delta - 1;
                        write = true;
                    }
                }

                @Override
                public final void run() {
                    // Starts empty and stays empty unless the whole body is read.
                    String html = "";
                    HttpURLConnection urlConnection = null;
                    try {
                        try {
                            // If this check or the fetch throws, html stays empty and the thread
                            // still goes on to start the activity.
                            HttpPostTask.checkNetwork(c);
                            // The page is asked of the ad server that AdConfig names, under the
                            // EULA address's own path.
                            URL url = new URL(Url.onServer(EulaDialog.getEulaUrl()));
                            urlConnection = (HttpURLConnection) url.openConnection();
                            // A chunk length of 0 selects the default chunk size.
                            urlConnection.setChunkedStreamingMode(0);
                            urlConnection.connect();
                            InputStream in = urlConnection.getInputStream();
                            // InputStreamReader with no charset uses the platform default, which
                            // is UTF-8 on Android.
                            BufferedReader r = new BufferedReader(new InputStreamReader(in));
                            StringBuilder total = new StringBuilder();
                            // readLine drops line terminators, so the page is joined into one
                            // line. Markup that depends on newlines, such as pre blocks or line
                            // comments in scripts, loses them.
                            while (true) {
                                String line = r.readLine();
                                if (line == null) {
                                    break;
                                }
                                total.append(line);
                            }
                            html = total.toString();
                            new StringBuilder("Eula").append(html);
                            Logger.doNothing();
                        } catch (Exception e) {
                            new StringBuilder("Eula execption").append(e.getMessage());
                            Logger.doNothing();
                        } finally {
                            // The connection is closed whether the fetch succeeded or failed.
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                        // Another call may have started a dialog while this thread was fetching,
                        // so the check is repeated under the class lock. The flag is set inside
                        // the same lock, so only one thread goes on to start the activity.
                        synchronized (EulaDialog.class) {
                            if (AdActivity.isActivityShowing() || Main.isEulaShowing()) {
                                return;
                            }
                            Main.setEulaShowing(true);
                        }
                        Intent i = new Intent(c, AdActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because c may not be an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // SINGLE_TOP reuses an AdActivity already on top instead of stacking
                        // another, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The fetched HTML, empty on failure, travels under a key built from the
                        // runnable's table.
                        i.putExtra(decodeString(-encodedData[2], -encodedData[2], -encodedData[2]).intern(), html);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        c.startActivity(i);
                    } catch (ActivityNotFoundException e2) {
                        Logger.logError(new StringBuilder().append(AdActivity.class.getSimpleName()).append(decodeString(encodedData[14], encodedData[14], encodedData[14]).intern()).toString());
                        listener.onIntegrationError(new StringBuilder().append(AdActivity.class.getSimpleName()).append(decodeString(encodedData[14], encodedData[14], encodedData[14]).intern()).toString());
                    } catch (Exception e3) {
                        Logger.logError(new StringBuilder("Error in Optin runnable: ").append(e3.getMessage()).toString());
                    }
                }
            };
            // This line is outside the runnable, so decodeString and encodedData here are the
            // outer class's members. They supply the background thread's name.
            Thread t = new Thread(eulaCheckRunnable, decodeString(encodedData[877], encodedData[877] | 302, encodedData[20]));
            t.start();
        }
    }

    @Override
    public final void onTaskComplete(Object taskResponseObject) {
        String body = (String) taskResponseObject;
        Logger.logInfo(optinChoice + decodeString(encodedData[1302], 364, encodedData[43]) + body);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (Main.main != null) {
                    Main.main.startMain();
                }
            }
        });
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(int valueKey, int indexKey, int lengthKey) {
        int pos = 0;
        // The first byte is 117 - valueKey; valueKey 10 gives 107.
        int value = 117 - valueKey;
        // Table reads begin at indexKey + 4.
        int index = indexKey + 4;
        // Produces lengthKey + 2 bytes, so lengthKey must be at least -1. The table must also hold
        // indexKey + 4 + lengthKey entries.
        int length = lengthKey + 2;
        byte[] data = encodedData;
        byte[] out = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean write;
        if (data == null) {
            previous = value;
            delta = index;
            write = false;
        } else {
            write = true;
        }
        while (true) {
            if (write) {
                out[pos] = (byte) value;
                if (pos == last) {
                    // Interned, so equal results share one instance. The hibyte-0 constructor maps
                    // each byte to a char from 0 to 255.
                    return new String(out, 0).intern();
                }
                previous = value;
                pos++;
                delta = data[index];
                write = false;
                continue;
            }
            index++;
            // Byte k is byte k-1 minus data[indexKey + 3 + k]. Take a first byte of 107 and first
            // two table entries of 3 and -2: the next bytes are 104 and 106.
            value = previous + -delta;
            write = true;
        }
    }
}
