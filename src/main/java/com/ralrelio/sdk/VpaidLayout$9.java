package com.ralrelio.sdk;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Checks once a second until playback reaches iconOffset, then shows the icon and sends view
 * tracking once.
 */
final class VpaidLayout$9 implements Runnable {
    final VpaidLayout outer;

    VpaidLayout$9(VpaidLayout layout) {
        this.outer = layout;
    }

    public final void run() {
        try {
            long position;
            // Integer division truncates to whole seconds, so 4999 ms counts as 4.
            if ((position = (long)(this.outer.videoView.getCurrentPosition() / 1000)) >= this.outer.iconOffset) {
                this.outer.iconView.setVisibility(View.VISIBLE);
                this.outer.trackingParams.add(new BasicNameValuePair("iconView", "1"));
                Set iconViewTracking;
                if ((iconViewTracking = this.outer.xmlParser.getIconParser().getIconViewTracking()) != null && !iconViewTracking.isEmpty()) {
                    String[] urls = new String[iconViewTracking.size()];
                    iconViewTracking.toArray(urls);
                    Logger.logInfo("Sending icon view tracking: ");
                    VpaidLayout.access$1300(this.outer, urls);
                }

                // Only a positive iconDuration is passed to access$2600.
                if (this.outer.iconDuration > 0L) {
                    VpaidLayout.access$2600(this.outer, this.outer.iconDuration);
                }

                // The poll stops here. An exception also stops it, because nothing is reposted.
                this.outer.handler.removeCallbacks(this);
                return;
            }

            this.outer.handler.postDelayed(this, 1000L);
        } catch (Exception e) {
            Logger.ignoreError("applyIconOffset", e);
        }

    }
}
