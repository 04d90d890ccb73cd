// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.analytics.insights;

import android.graphics.Rect;
import android.view.View;

public final class AdInsightsUtil {
    private AdInsightsUtil() {
    }

    public static double millisToSeconds(long ms) {
        return ms / 1000.0;
    }

    /** True when the view is shown and at least half of its area is on screen. */
    public static boolean isAdDisplayContainerShown(View view) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible)
                && 2L * visible.width() * visible.height() >= (long) view.getWidth() * view.getHeight();
    }
}
