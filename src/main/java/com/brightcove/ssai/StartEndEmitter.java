/*
 * Base for start/end emitters: each subclass supplies a start observer, an end observer and an
 * isActive flag. Each observer is a TickerObserver whose onTick runs a check on the last and
 * current playhead positions, and calls the matching handler only when that check passes.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

abstract class StartEndEmitter extends AbstractComponent {

    StartEndEmitter(EventEmitter eventEmitter,
                    Class<? extends StartEndEmitter> klass) {
        super(eventEmitter, klass);
    }

    protected abstract StartEndEmitter.StartObserver getStartObserver();

    protected abstract StartEndEmitter.EndObserver getEndObserver();

    /**
     * Both subclasses read this in their observers' checks, so starts and ends alternate.
     */
    protected abstract boolean isActive();

    interface StartObserver extends TickerObserver {

        @Override
        default void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            if (isStarted(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                onStarted(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            }
        }

        boolean isStarted(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);

        void onStarted(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);
    }

    interface EndObserver extends TickerObserver {

        @Override
        default void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            if (isEnded(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                onEnded(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            }
        }

        boolean isEnded(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);

        void onEnded(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);
    }
}
