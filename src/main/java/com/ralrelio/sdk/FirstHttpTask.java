package com.ralrelio.sdk;

/**
 * The AdView's integration check, the same as Main's. While it runs, loadAd waits; when it ends,
 * a started ad goes on, and a failure stops the view for good.
 */
final class FirstHttpTask extends TaskCallback<Boolean> {
    private final AdView adView;

    FirstHttpTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    void launchNewHttpTask() {
        // This is a static field of AdView. It is set here and cleared in onTaskComplete, whatever
        // the outcome.
        AdView.isValidationInProgress = true;
        new SetupValidator(adView.getContext(), this, adView.messageHandler).execute();
    }

    @Override
    void onTaskComplete(Boolean valid) {
        AdView.isValidationInProgress = false;
        // valid must not be null, because unboxing a null throws NullPointerException.
        if (!valid) {
            adView.isAnyIssue = true;
        } else if (adView.isStartAdCalled) {
            adView.loadAd();
        }
    }
}
