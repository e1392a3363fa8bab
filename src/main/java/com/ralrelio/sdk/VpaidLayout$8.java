package com.ralrelio.sdk;

import android.view.View;

final class VpaidLayout$8 implements Runnable {
    final VpaidLayout outer;

    VpaidLayout$8(VpaidLayout layout) {
        this.outer = layout;
    }

    /**
     * Hides the icon. It does nothing when no icon view exists.
     */
    public final void run() {
        if (this.outer.iconView != null) {
            this.outer.iconView.setVisibility(View.GONE);
        }

    }
}
