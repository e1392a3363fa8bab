/*
 * Tests the consent step that runs before any ad request. startAndShowConsent constructs Main and
 * then drives the AdActivity the SDK starts, which shows the dialog. click presses accept (-1) or
 * decline (-2), and the base class then shuts that activity down. The tests then read the stored
 * consent flags, the listener events and the requests the server received.
 */
package com.ralrelio.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;

public class ConsentTest extends SdkTestBase {
    /** Starts Main as a host app does and returns the consent dialog that AdActivity shows. */
    Dialog startAndShowConsent(Activity host) throws Exception {
        new Main(host);
        return showConsent(host);
    }

    /**
     * Any request other than /startup whose body holds the app key counts as the consent post, so
     * another request carrying the key would also satisfy it.
     */
    boolean consentPosted() {
        for (AdServerStub.Request request : server.requests()) {
            if (!request.path.equals("/startup") && request.body.contains(APP_KEY)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void acceptingTheConsentStoresItPostsItAndStartsTheSdk() throws Exception {
        Activity host = hostActivity();
        Dialog dialog = startAndShowConsent(host);
        click(dialog, -1);

        assertTrue(waitFor(() -> server.find("/startup") != null && consentPosted()));
        assertFalse(dialog.isShowing());
        assertTrue(heard("optin true"));
        assertTrue(AdControllerBase.isEulaAccepted(host));
        assertTrue(AdControllerBase.isSDKEnabled(host));
        assertTrue(server.find("/startup").body.contains("app_key=" + APP_KEY));

        // A later start goes straight on, with no consent dialog.
        new Main(host);
        // The test waits until /startup has been requested more than twice in total. It then
        // checks that no activity was started for a new dialog.
        assertTrue(waitFor(() -> server.requests().stream().filter(r -> r.path.equals("/startup")).count() > 2));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void decliningStoresNothingAndPostsTheDecline() throws Exception {
        Activity host = hostActivity();
        Dialog dialog = startAndShowConsent(host);
        click(dialog, -2);

        // The decline post is recognised by the app key together with the MD5 hex of the current
        // session id.
        assertTrue(waitFor(() -> heard("optin false") && server.requests().stream()
                .anyMatch(r -> !r.path.equals("/startup") && r.body.contains(APP_KEY)
                        && r.body.contains(HttpConfig.md5Hex(HttpConfig.getSessionId())))));
        assertFalse(AdControllerBase.wasEulaAccepted(host));
    }

    @Test
    public void aFailedValidationSilencesLaterAdCalls() throws Exception {
        // A null app key makes validation fail. After that, ad calls raise no events and send no
        // requests.
        AdConfig.setAppKey(null);
        Activity host = hostActivity();
        Main main = new Main(host);
        assertTrue(waitFor(() -> !Main.isValidationInProgress));
        assertTrue(heard("integrationError"));
        assertTrue(Main.isIntegrationIssue);

        events.clear();
        main.startInterstitialAd(AdConfig.AdType.appwall);
        main.start360BannerAd(host);
        // Idling runs anything the two calls posted, so the empty checks cover it too.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aRequestMadeDuringValidationIsSentAfterConsent() throws Exception {
        Activity host = hostActivity();
        Main main = new Main(host);
        // A request made while validation is in progress is held, and it is sent as
        // placement_type=fullpage only after consent is accepted.
        main.startInterstitialAd(AdConfig.AdType.appwall);
        assertTrue(server.requests().isEmpty());

        click(showConsent(host), -1);

        assertTrue(waitFor(() -> server.find("/startup") != null && server.requests().stream()
                .anyMatch(r -> r.body.contains("placement_type=fullpage"))));
    }

    @Test
    public void theConsentIsAskedAgainWhenTheSessionIdChanges() throws Exception {
        Activity host = hostActivity();
        Dialog dialog = startAndShowConsent(host);
        click(dialog, -1);
        assertTrue(waitFor(() -> heard("optin true")));
        String first = HttpConfig.getSessionId();

        // A new ANDROID_ID gives a new session id. startAndShowConsent then requires the dialog to
        // be shown again.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        events.clear();
        startAndShowConsent(host);
        assertFalse(first.equals(HttpConfig.getSessionId()));
    }
}
