/*
 * Turns pairs of playhead positions into ad-break start and end events over a stitched Timeline.
 * The start observer emits startAdBreak, preceded by adBreakStarted when the break is the first
 * one in its pod, and sets mIsInAdBreak. The end observer emits endAdBreak and clears that flag.
 * Both observers check the flag through isActive, so starts and ends alternate and ticks inside a
 * break emit nothing. A skip followed by a seek is fed to the end observer as a one-millisecond
 * tick.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Emits(
    events = {
        "startAdBreak",
        "endAdBreak",
        "adBreakStarted",
    }
)
@ListensFor(
    events = {
        "skipAd",
        "seekTo",
    }
)
class StartEndAdBreakEmitter extends StartEndEmitter {

    // Set on start and cleared on end; it is the only state the two observers share, and it gates
    // each of them.
    private final AtomicBoolean mIsInAdBreak = new AtomicBoolean(false);
    private final Timeline mTimeline;

    private final StartAdBreakObserver mStartAdBreakObserver = new StartAdBreakObserver();
    private final EndAdBreakObserver mEndAdBreakObserver = new EndAdBreakObserver();

    // Rejects a null emitter or timeline before construction. setAnalytics must follow before the
    // playhead enters a break that is first in its pod, because emitModeBegin reads analytics.
    static StartEndAdBreakEmitter create(@NonNull final EventEmitter eventEmitter, @NonNull final Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdBreakEmitter(eventEmitter, timeline);
    }

    private StartEndAdBreakEmitter(@NonNull final EventEmitter eventEmitter, @NonNull final Timeline timeline) {
        super(eventEmitter, StartEndAdBreakEmitter.class);
        mTimeline = timeline;
        // After a skip, the following seek ends the break where the skipped ad ends it, as no
        // tick crosses that end
        addListener("skipAd", event -> addOnceListener("seekTo", seekEvent -> {
            // For a skip to 30000 the end observer sees the tick 29999 to 30000, and it ends
            // nothing unless a break is active.
            long skipPosition = event.getLongProperty("seekPositionLong");
            mEndAdBreakObserver.onTick(skipPosition - 1, skipPosition);
        }));
    }

    @Override
    protected StartEndEmitter.StartObserver getStartObserver() {
        return mStartAdBreakObserver;
    }

    @Override
    protected StartEndEmitter.EndObserver getEndObserver() {
        return mEndAdBreakObserver;
    }

    @Override
    protected boolean isActive() {
        return mIsInAdBreak.get();
    }

    private class StartAdBreakObserver
        implements StartEndEmitter.StartObserver {

        /**
         * Starts when the tick crosses a break's start, or when it lands anywhere inside an ad,
         * which covers seeks into a break. The isActive guard keeps later ticks in the same break
         * from starting it again. For a break at 10000, the tick 9900 to 10100 starts it through
         * the first check.
         */
        @Override
        public boolean isStarted(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            return (startingAdBreakFromBeginning(lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                    startingAdBreakFromMiddle(currentPlayheadPositionMillis))
                && !isActive();
        }

        @Override
        public void onStarted(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // adBreakStarted goes out before startAdBreak, and only when the playhead is in the
            // pod's first break.
            if (isAdModeBegin(currentPlayheadPositionMillis)) {
                emitModeBegin(currentPlayheadPositionMillis);
            }

            getEventEmitter().emit("startAdBreak");
            // Set after the events, so the next tick's isStarted returns false until the end
            // observer clears it.
            mIsInAdBreak.set(true);
        }

        /**
         * Called only after isAdModeBegin found a pod at this same position. Playhead positions
         * are sent as zero whatever the current position, and the stitched position is the pod's
         * absolute start. The int values are casts of the long ones.
         */
        private void emitModeBegin(long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            Map<String, Object> properties = new HashMap<>();
            properties.put("duration", (int) adPod.getDuration());
            properties.put("durationLong", adPod.getDuration());
            properties.put("playheadPosition", 0);
            properties.put("playheadPositionLong", 0L);
            properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
            properties.put("adPod", adPod);
            properties.put("adInsights", analytics.getAdPodInsight("ad_mode_begin", adPod));
            getEventEmitter().emit("adBreakStarted", properties);
        }

        /**
         * Compares the break at the position, by reference, with the first entry of the pod's
         * break list; an empty list or no pod gives false.
         */
        private boolean isAdModeBegin(long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                AdBreak[] adBreakList = adPod.getAdBreakList().toArray(new AdBreak[0]);
                AdBreak adBreak = adPod.getAdBreakAt(currentPlayheadPositionMillis);

                return adBreakList.length > 0 && adBreakList[0] == adBreak;
            }
            return false;
        }

        /**
         * True when the start of the break found at the current position lies between the two
         * positions, as Triggers.isValueInBetween decides.
         */
        private boolean startingAdBreakFromBeginning(long lastPlayheadPositionMillis,
                                                     long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(currentPlayheadPositionMillis);
                if (adBreak != null) {
                    final long startMillis = adBreak.getAbsoluteStartPosition();
                    return Triggers.isValueInBetween(startMillis, lastPlayheadPositionMillis, currentPlayheadPositionMillis);
                }
            }
            return false;
        }

        private boolean startingAdBreakFromMiddle(long currentPlayheadPositionMillis) {
            return mTimeline.isPlayingAd(currentPlayheadPositionMillis);
        }
    }

    // Read only by emitModeBegin and null until setAnalytics is called; setAnalytics returns this
    // so it can be chained after create.
    private SSAIAnalytics analytics;

    StartEndAdBreakEmitter setAnalytics(SSAIAnalytics analytics) {
        this.analytics = analytics;
        return this;
    }

    private class EndAdBreakObserver implements StartEndEmitter.EndObserver {

        @Override
        public boolean isEnded(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            return (isTransitionToContent(lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                    isTransitionToAdBreak(lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                    isEndOfLastPostRoll(currentPlayheadPositionMillis)
                ) && isActive();
        }

        @Override
        public void onEnded(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            getEventEmitter().emit("endAdBreak");
            mIsInAdBreak.set(false);
        }

        /**
         * Looks up the break at the last position. It ends if that break's absolute end lies
         * between the two positions, or if the timeline reports an ad at the last position and
         * none at the current one, which covers seeks out of the break.
         */
        private boolean isTransitionToContent(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            if (lastAdPod != null) {
                AdBreak lastAdBreak = lastAdPod.getAdBreakAt(lastPlayheadPositionMillis);
                if (lastAdBreak != null) {
                    final long endMillis = lastAdBreak.getAbsoluteEndPosition();
                    return Triggers.isValueInBetween(endMillis, lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                        (mTimeline.isPlayingAd(lastPlayheadPositionMillis) && !mTimeline.isPlayingAd(currentPlayheadPositionMillis));
                }
            }
            return false;
        }

        /**
         * True when both positions fall in breaks whose absolute starts differ, so playback moved
         * straight from one break into another. Ending here clears the flag so the start observer
         * can begin the new break.
         */
        private boolean isTransitionToAdBreak(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (lastAdPod != null && currentAdPod != null) {
                AdBreak lastAdBreak = lastAdPod.getAdBreakAt(lastPlayheadPositionMillis);
                AdBreak currentAdBreak = currentAdPod.getAdBreakAt(currentPlayheadPositionMillis);

                if (lastAdBreak != null && currentAdBreak != null) {
                    return lastAdBreak.getAbsoluteStartPosition() != currentAdBreak.getAbsoluteStartPosition();
                }
            }
            return false;
        }

        /**
         * Ends when the break found at the current position reports an end at or before it. For
         * example, a break at 50000 to 60000 that is still returned for position 60000 ends there.
         */
        private boolean isEndOfLastPostRoll(long currentPlayheadPositionMillis) {
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (currentAdPod != null) {
                AdBreak currentAdBreak = currentAdPod.getAdBreakAt(currentPlayheadPositionMillis);

                if (currentAdBreak != null) {
                    return currentPlayheadPositionMillis >= currentAdBreak.getAbsoluteEndPosition();
                }
            }
            return false;
        }
    }
}
