// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /** The first non-null argument, or null when all are null. */
    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
