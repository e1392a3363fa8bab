package com.ralrelio.sdk;

import android.app.Activity;

/**
 * Sizes of the 360 banner.
 */
final class DisplayUtil {
    /**
     * 90 dp on a tablet and 50 dp elsewhere, in pixels.
     */
    static int getBannerHeight(Activity activity) {
        int heightDp = HttpConfig.isTablet(activity) ? 90 : 50;
        // 50 dp at density 3 gives (int) 150.5 = 150 px, and 90 dp at density 1.5 gives 135 px.
        return (int) (heightDp * activity.getResources().getDisplayMetrics().density + 0.5F);
    }
}
