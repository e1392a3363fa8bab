package com.ralrelio.sdk;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Removes the view with id 439759797 from the activity's content frame. Any failure, including a
 * failed cast, is logged and ignored.
 */
final class VpaidLayout$2 implements Runnable {
    final VpaidLayout outer;

    VpaidLayout$2(VpaidLayout layout) {
        this.outer = layout;
    }

    public final void run() {
        try {
            Logger.doNothing();
            FrameLayout content;
            // 16908290 is android.R.id.content
            if ((content = (FrameLayout)this.outer.activity.findViewById(16908290)) != null) {
                ImageView closeView;
                if ((closeView = (ImageView)content.findViewById(439759797)) != null) {
                    content.removeView(closeView);
                }

                Logger.doNothing();
            }

        } catch (Exception e) {
            Logger.ignoreError("RemoveClose error", e);
        }
    }
}
