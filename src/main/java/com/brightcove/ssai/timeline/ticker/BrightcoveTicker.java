/*
 * Polls the player's playhead every 20 ms on the main thread with a Runnable that reposts itself,
 * and tells registered observers the previous and new positions whenever the playhead has moved
 * forward. start cancels any pending poll, sets the last known position, then posts the Runnable.
 * stop takes one last tick before cancelling, and reset also zeroes the position and drops every
 * observer. The mIsStarted flag is shared between these calls and the Runnable, which stops
 * reposting once the flag is false.
 */
package com.brightcove.ssai.timeline.ticker;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brightcove.player.display.VideoDisplayComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Ticker that polls the player's playhead position on the main thread
 */
class BrightcoveTicker implements Ticker {
    private static final int POLL_INTERVAL_MS = 20;

    /**
     * Iteration in tick works on a snapshot, so an observer can register or unregister from inside
     * onTick without breaking the loop; adding the same observer twice has no effect.
     */
    private final Set<TickerObserver> mTickerObservers = new CopyOnWriteArraySet<>();
    /**
     * Bound to the main looper, so polling runs on the main thread whichever thread called start.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private VideoDisplayComponent mVideoDisplayComponent;

    /**
     * Last position reported; it serves both as the baseline for the forward-only check and as the
     * "from" value handed to observers.
     */
    private long mCurrentPlayheadPositionMillis;
    private boolean mIsStarted;

    BrightcoveTicker(@NonNull VideoDisplayComponent videoDisplayComponent) {
        mVideoDisplayComponent = videoDisplayComponent;
    }

    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            // A Runnable that was already queued when the ticker stopped exits here without
            // ticking or reposting.
            if (!mIsStarted) {
                return;
            }
            tick();
            // calling again with the same interval
            mMainThreadHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    public void start(@NonNull Position position) {
        switch (position) {
            case TICKER:
                // Resumes from the last position this ticker knew, ignoring where the player
                // currently is.
                start(mCurrentPlayheadPositionMillis);
                break;
            case PLAYER:
                // Resets the baseline to the player's position, so the next tick reports only
                // movement past it.
                start(mVideoDisplayComponent.getPlayerCurrentPosition());
                break;
        }
    }

    @Override
    public void start(long currentPlayheadPositionMillis) {
        // Clears any queued Runnable first, so calling start repeatedly never stacks several
        // polling loops.
        internalStop();
        mCurrentPlayheadPositionMillis = currentPlayheadPositionMillis;
        // If the post is rejected, for example because the looper is quitting, the ticker reports
        // itself as not running.
        mIsStarted = mMainThreadHandler.post(mTickRunnable);
    }

    @Override
    public void stop() {
        // Runs the final tick before stopping, so movement since the last poll still reaches
        // observers.
        tickAndStop();
    }

    @Override
    public void reset() {
        internalStop();
        mCurrentPlayheadPositionMillis = 0;
        mTickerObservers.clear();
    }

    @Override
    public void tick() {
        long currentPlayheadPositionMillis = mVideoDisplayComponent.getPlayerCurrentPosition();

        // Only forward movement is reported: with a baseline of 5000, a reading of 4980 or -1 is
        // dropped, while 5020 calls onTick(5000, 5020). After a backward seek the ticker stays
        // silent until the playhead passes the old baseline, unless start resets that baseline.
        if (currentPlayheadPositionMillis < 0 || currentPlayheadPositionMillis <= mCurrentPlayheadPositionMillis) {
            return;
        }
        // Kept before the overwrite so observers receive both ends of the interval.
        long lastPlayheadPositionMillis = mCurrentPlayheadPositionMillis;
        mCurrentPlayheadPositionMillis = currentPlayheadPositionMillis;
        for (TickerObserver tickerObserver : mTickerObservers) {
            tickerObserver.onTick(lastPlayheadPositionMillis, mCurrentPlayheadPositionMillis);
        }
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    @Override
    public void registerObserver(@NonNull TickerObserver tickerObserver) {
        mTickerObservers.add(tickerObserver);
    }

    @Override
    public void unregisterObserver(@NonNull TickerObserver tickerObserver) {
        mTickerObservers.remove(tickerObserver);
    }

    private void tickAndStop() {
        tick();
        internalStop();
    }

    private void internalStop() {
        mIsStarted = false;
        mMainThreadHandler.removeCallbacks(mTickRunnable);
    }
}
