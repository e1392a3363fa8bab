package com.ralrelio.sdk;

/**
 * Adds the endcard's close control, at once or after the close delay, unless the ad parameters
 * leave it out.
 */
final class VpaidLayout$EndcardWebView$9 implements Runnable {
    final VpaidLayout.EndcardWebView view;

    VpaidLayout$EndcardWebView$9(VpaidLayout.EndcardWebView view) {
        this.view = view;
    }

    public final void run() {
        if (!view.outer.settings.isAddClose()) {
            return;
        }
        long delay = view.outer.settings.getCloseDelay();
        if (delay > 0L) {
            view.outer.handler.postDelayed(new VpaidLayout$EndcardWebView$9$2(this), delay);
        } else {
            view.outer.handler.post(new VpaidLayout$EndcardWebView$9$1(this));
        }
    }
}
