/*
 * Keeps a ticker in step with player playback events and suppresses progress events while the
 * ticker is stopped. Play starts the ticker, while pause, completion and a seek request stop it
 * and set a flag that cancels progress events. A finished seek restarts it from the seek position,
 * or from the player when no position was read or when the stop event flagged a restore. The flag
 * is cleared only when the ticker next ticks into the observer returned by getTickerEventObserver.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

@Emits(events = {
})

@ListensFor(events = {
        "seekTo",
        "didSeekTo",
        "didPlay",
        "didPause",
        "completed",
        "progress"
})
class TickerEventHandler extends AbstractComponent {
    // Sentinel meaning no seek position was read; a seekPositionLong of -1 is treated the same way
    // and falls back to the player position.
    private static final long NON_STARTED_POSITION = -1L;
    private final TickerEventObserver mTickerEventObserver;
    private Ticker mTicker;
    // True from any stop event until the next tick reaches TickerEventObserver; while true, every
    // progress event is cancelled.
    private boolean mShouldStopProgressEvent;
    // Set by a stop event carrying either restore key and consumed by the next didSeekTo, which
    // then starts from the player position instead of a seek position.
    private boolean mIsRestore;

    TickerEventHandler(@NonNull EventEmitter eventEmitter,
                       @NonNull Ticker ticker) {
        super(eventEmitter, TickerEventHandler.class);
        mTicker = ticker;
        mTickerEventObserver = new TickerEventObserver();
        EventListener eventListener = new StartTickerHandler();
        addListener("didPlay", eventListener);
        eventListener = new SeekTickerHandler();
        addListener("didSeekTo", eventListener);
        eventListener = new StopTickerHandler();
        addListener("didPause", eventListener);
        addListener("completed", eventListener);
        // seekTo shares the stop handler, so the ticker is halted while a seek is pending and
        // restarted by didSeekTo.
        addListener("seekTo", eventListener);
        eventListener = new ProgressHandler();
        addListener("progress", eventListener);
    }

    TickerObserver getTickerEventObserver() {
        return mTickerEventObserver;
    }

    private class TickerEventObserver implements TickerObserver {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTick(final long lastPlayheadPositionMillis,
                           final long currentPlayheadPositionMillis) {
            mShouldStopProgressEvent = false;
        }
    }

    private class StartTickerHandler implements EventListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void processEvent(Event event) {
            mTicker.start(Ticker.Position.TICKER);
        }
    }

    private class SeekTickerHandler implements EventListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void processEvent(Event event) {
            long position = NON_STARTED_POSITION;
            if (mIsRestore) {
                mTicker.start(Ticker.Position.PLAYER);
                mIsRestore = false;
            } else {
                boolean isLongPositionAvailable = event.getProperties()
                        .containsKey("seekPositionLong");
                if (isLongPositionAvailable) {
                    // Only reached when seekPositionLong is present, so the long value is read;
                    // without that key the position stays at the sentinel and the ticker starts
                    // from the player.
                    position = event.getProperties().containsKey("seekPositionLong") ?
                            event.getLongProperty("seekPositionLong") :
                            event.getIntegerProperty("seekPosition");
                }
                if (position != NON_STARTED_POSITION) {
                    mTicker.start(position);
                } else {
                    mTicker.start(Ticker.Position.PLAYER);
                }
            }
        }
    }

    private class StopTickerHandler implements EventListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void processEvent(Event event) {
            mTicker.stop();
            mShouldStopProgressEvent = true;
            mIsRestore = event.getProperties().containsKey("restoreSeekPositionLong")
                    || event.getProperties().containsKey("restoreSeekPosition");
        }
    }

    private class ProgressHandler implements EventListener {

        @Override
        public void processEvent(final Event event) {
            if (mShouldStopProgressEvent) {
                // Both propagation and default handling are stopped, cancelling progress events
                // between a stop and the next tick.
                event.stopPropagation();
                event.preventDefault();
            }
        }
    }
}
