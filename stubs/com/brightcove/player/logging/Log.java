// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.logging;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
