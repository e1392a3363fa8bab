package com.ralrelio.sdk;

import android.graphics.Bitmap;

/**
 * Downloads the icon image. On success it installs the image through the handler; otherwise it
 * marks the layout as having no icon.
 */
final class VpaidLayout$6 implements HttpTaskCallback {
    final String clickThrough;
    final XmlParser.IconParser iconParser;
    final String offset;
    final String duration;
    final String iconUrl;
    final VpaidLayout outer;

    VpaidLayout$6(VpaidLayout layout, String clickThrough, XmlParser.IconParser iconParser, String offset, String duration, String iconUrl) {
        this.outer = layout;
        this.clickThrough = clickThrough;
        this.iconParser = iconParser;
        this.offset = offset;
        this.duration = duration;
        this.iconUrl = iconUrl;
    }

    public final void launchNewHttpTask() {
        // hasIcon is true while loading and is reset only when no bitmap arrives.
        this.outer.hasIcon = true;
        (new ImageDownloadTask(this.iconUrl, this)).execute(new Void[0]);
    }

    public final void onTaskComplete(Object result) {
        Bitmap bitmap = (Bitmap)result;

        try {
            if (bitmap != null) {
                this.outer.handler.post(new VpaidLayout$6$1(this, bitmap));
            } else {
                this.outer.hasIcon = false;
            }

        } catch (Exception e) {
            Logger.ignoreError("FormatIcon issue", e);
        }
    }
}
