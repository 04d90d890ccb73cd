// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

public final class NumberUtil {
    private NumberUtil() {
    }

    /** The long clamped into the int range. */
    public static int safeLongToInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
