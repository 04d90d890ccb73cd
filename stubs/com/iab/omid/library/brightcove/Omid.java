// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {}

    /**
     * Ignores appContext; the real SDK initializes with it.
     */
    public static void activate(Context appContext) { active = true; }

    public static void updateLastActivity() {}

    public static boolean isActive() { return active; }
}
