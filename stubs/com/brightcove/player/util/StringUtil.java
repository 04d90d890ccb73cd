// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    /** ms as clock text: "m:ss", or "h:mm:ss" from one hour on. Negative counts as 0. */
    public static String stringForTime(long ms) {
        long total = Math.max(0, ms) / 1000;
        long hours = total / 3600;
        long minutes = (total / 60) % 60;
        long seconds = total % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
