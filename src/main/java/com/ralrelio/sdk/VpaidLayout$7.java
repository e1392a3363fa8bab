package com.ralrelio.sdk;

import android.view.View;

final class VpaidLayout$7 implements Runnable {
    final VpaidLayout outer;

    VpaidLayout$7(VpaidLayout layout) {
        this.outer = layout;
    }

    /**
     * Any failure here, such as a null view, is ignored silently.
     */
    public final void run() {
        try {
            this.outer.overlayView.setVisibility(View.GONE);
            this.outer.companionView.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }

    }
}
