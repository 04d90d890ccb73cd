// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

public final class ErrorUtil {
    private ErrorUtil() {
    }

    /** The message for a key; unknown keys give the key itself. */
    public static String getMessage(String key) {
        if ("videoRequired".equals(key)) {
            return "A Video is required.";
        }
        return key;
    }
}
