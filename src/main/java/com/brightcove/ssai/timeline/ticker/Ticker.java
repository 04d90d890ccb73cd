package com.brightcove.ssai.timeline.ticker;

import androidx.annotation.NonNull;

/**
 * The ticker allows a timeline to calculate the current block and the playhead in that block.
 * It keeps track of the current playhead, which is something the player has and needs
 * to be synced with current block and playhead of the timeline.
 */
public interface Ticker {

    /**
     * Position to use when calling {@link Ticker#start(Position)}
     * * PLAYER: starts ticking from the player's current playhead position
     * * TICKER: starts ticking from the last position known by the ticker
     */
    enum Position {
        /**
         * Keeps the last position the ticker knew. In BrightcoveTicker, ticks fire only on forward
         * movement, so nothing fires until the player passes that position.
         */
        TICKER,
        /**
         * Resynchronizes with the player. After a backward seek this avoids the stored, larger
         * position suppressing ticks until the player catches up.
         */
        PLAYER
    }

    /**
     * It starts ticking from the {@link Position}
     *
     * @param position synchronized position to start ticking
     */
    void start(@NonNull Position position);

    /**
     * Starts ticking and prefers this synchronized playhead when ticking; used when has other
     * synchronization source than the player
     *
     * @param position playhead position in milliseconds
     */
    default void start(long position) {

    }

    /**
     * @return true when is running, false otherwise; true after a start call and before
     * {@link Ticker#stop()} or {@link Ticker#reset()} is called
     */
    boolean isRunning();

    /**
     * Stops ticking, last tick is done as well
     */
    void stop();

    /**
     * Stops ticking and clean every state, you'll need to re-observer and call {@link Ticker#start(long)}
     * to have this running again
     */
    void reset();

    /**
     * Creates a tick when calling this method; it can also be called between the interval ticks
     */
    void tick();

    /**
     * Registers an observer
     *
     * @param tickerObserver the observer
     */
    void registerObserver(TickerObserver tickerObserver);

    /**
     * Unregisters an observer
     *
     * @param tickerObserver the observer to unregister
     */
    void unregisterObserver(TickerObserver tickerObserver);

}
