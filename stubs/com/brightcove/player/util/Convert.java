// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

public final class Convert {
    private Convert() {
    }

    /** The value as a long; -1 when it is null or not convertible. */
    public static long toLong(Object value) {
        return toLong(value, -1L);
    }

    /** Numbers are truncated; numeric strings are parsed; otherwise defaultValue. */
    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
