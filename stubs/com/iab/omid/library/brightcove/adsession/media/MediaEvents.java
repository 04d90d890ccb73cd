// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession.media;

import com.iab.omid.library.brightcove.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) { this.session = session; }

    public static MediaEvents createMediaEvents(AdSession session) { return new MediaEvents(session); }

    private void rec(String call) { session.calls.add(call); }

    /** Recorded as "start <duration> <volume>" with Java float text, e.g. "start 10000.0 1.0". */
    public void start(float duration, float volume) { rec("start " + duration + " " + volume); }
    public void firstQuartile() { rec("firstQuartile"); }
    public void midpoint() { rec("midpoint"); }
    public void thirdQuartile() { rec("thirdQuartile"); }
    public void complete() { rec("complete"); }
    public void pause() { rec("pause"); }
    public void resume() { rec("resume"); }
    public void bufferStart() { rec("bufferStart"); }
    public void bufferFinish() { rec("bufferFinish"); }
    public void skipped() { rec("skipped"); }
    /**
     * Takes any value; the real start and volumeChange reject volumes outside 0 to 1, and start
     * rejects a duration of zero or less.
     */
    public void volumeChange(float volume) { rec("volumeChange " + volume); }
    public void playerStateChange(PlayerState state) { rec("playerStateChange " + state); }
    public void adUserInteraction(InteractionType type) { rec("adUserInteraction " + type); }
}
