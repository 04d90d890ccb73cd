package com.brightcove.ssai.timeline.ticker;

/**
 * Observes the playhead movement reported by a {@link Ticker}.
 */
public interface TickerObserver {

    /**
     * Called when the playhead moves forward.
     *
     * @param lastPlayheadPositionMillis    the previous absolute playhead position in milliseconds.
     * @param currentPlayheadPositionMillis the current absolute playhead position in milliseconds.
     */
    void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);
}
