package com.ralrelio.sdk;

import android.graphics.Bitmap;
import android.view.View;

final class VpaidLayout$6$1 implements Runnable {
    final VpaidLayout$6 owner;
    final Bitmap bitmap;

    VpaidLayout$6$1(VpaidLayout$6 owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    public final void run() {
        try {
            // A click listener is attached only for a non-empty clickThrough.
            if (this.owner.clickThrough != null && !this.owner.clickThrough.isEmpty()) {
                this.owner.outer.iconView.setOnClickListener(new VpaidLayout$6$1$1(this));
            }

            this.owner.outer.iconView.setImageBitmap(this.bitmap);
            this.owner.outer.hasIcon = true;
            StringBuilder message;
            (message = new StringBuilder("offset: ")).append(this.owner.offset).append(", duration: ").append(this.owner.duration);
            Logger.doNothing();
            // If the offset is in h:m:s form, the icon is not shown here. iconOffset is stored in
            // whole seconds, the parsed value divided by 1000, to match the poll in VpaidLayout$9,
            // which then shows it.
            // If there is no usable offset, the icon becomes visible at once.
            if (this.owner.offset != null && this.owner.offset.contains(":")) {
                this.owner.outer.iconOffset = VpaidLayout.parseTime(this.owner.offset);
                this.owner.outer.iconOffset /= 1000L;
                this.owner.outer.handler.post(new VpaidLayout$9(this.owner.outer));
                if (this.owner.duration != null && this.owner.duration.contains(":")) {
                    // iconDuration keeps parseTime's unit and is not divided like iconOffset.
                    this.owner.outer.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                }
            } else {
                if (this.owner.duration != null && this.owner.duration.contains(":")) {
                    try {
                        this.owner.outer.iconView.setVisibility(View.VISIBLE);
                        this.owner.outer.iconDuration = VpaidLayout.parseTime(this.owner.duration);
                    } catch (Exception e) {
                        Logger.ignoreError("Exception in icon time delay: duration", e);
                    }
                } else {
                    this.owner.outer.iconView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.ignoreError("Exception in icon time delay", e);
        }
    }
}
