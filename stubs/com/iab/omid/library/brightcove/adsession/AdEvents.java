// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) { this.session = session; }

    /**
     * Skips the real SDK's null and duplicate-session checks.
     */
    public static AdEvents createAdEvents(AdSession session) { return new AdEvents(session); }

    public void loaded() { session.calls.add("loaded"); }

    public void impressionOccurred() { session.calls.add("impressionOccurred"); }
}
