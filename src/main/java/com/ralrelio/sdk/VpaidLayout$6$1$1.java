package com.ralrelio.sdk;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$6$1$1 implements View.OnClickListener {
    final VpaidLayout$6$1 parent;

    VpaidLayout$6$1$1(VpaidLayout$6$1 parent) {
        this.parent = parent;
    }

    /**
     * Opens the click-through and sends icon click tracking. It then stops playback and schedules
     * a refresh.
     */
    public final void onClick(View view) {
        try {
            ActivityLauncher.openUrl(this.parent.owner.outer.activity, this.parent.owner.clickThrough);
            Set iconClickTracking;
            if ((iconClickTracking = this.parent.owner.iconParser.getIconClickTracking()) != null && !iconClickTracking.isEmpty()) {
                String[] urls = new String[iconClickTracking.size()];
                iconClickTracking.toArray(urls);
                Logger.logInfo("Sending icon click tracking: ");
                // The iconClick flag is added only when icon click tracking URLs exist.
                this.parent.owner.outer.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                VpaidLayout.access$1300(this.parent.owner.outer, urls);
            }
        } catch (Exception e) {
            StringBuilder message;
            (message = new StringBuilder("Icon clicked failed:")).append(e.getMessage());
            Logger.logError(message.toString());
        }

        // This runs even if opening or tracking threw, so every click ends playback and schedules
        // the refresh.
        if (this.parent.owner.outer.videoView != null && (this.parent.owner.outer.videoPlaying || this.parent.owner.outer.videoPaused)) {
            this.parent.owner.outer.videoView.stopPlayback();
        }

        this.parent.owner.outer.scheduleRefresh(this.parent.owner.outer.settings.getClickRefreshTime());
    }
}
