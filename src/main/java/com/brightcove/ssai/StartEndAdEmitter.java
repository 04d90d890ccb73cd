/*
 * Turns pairs of playhead positions into per-ad start and end events over a stitched Timeline. The
 * start observer finds the ad being entered, emits startAd and, when the ad has companions,
 * startCompanion, then sets mIsInAd. The end observer finds the ad being left, emits endCompanion
 * before endAd, and clears both mIsInAd and currentlyPlayingAd. The isActive checks make starts
 * and ends alternate, and currentlyPlayingAd lets an end fall back to the ad recorded at start. A
 * skip followed by a seek reaches the end observer as a one-millisecond tick.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Emits(
    events = {
        "startAd",
        "endAd",
        "startCompanion",
        "endCompanion",
    }
)
@ListensFor(
    events = {
        "skipAd",
        "seekTo",
    }
)
class StartEndAdEmitter extends StartEndEmitter {

    // Written by getAd whenever it finds an ad, including calls made from isStarted, and cleared
    // only when an ad is ended.
    private Ad<?> currentlyPlayingAd;
    // Gates both observers: starts happen only while it is false, and ends only while it is true.
    private final AtomicBoolean mIsInAd = new AtomicBoolean(false);
    private final Timeline mTimeline;

    private final StartAdObserver mStartAdObserver = new StartAdObserver();
    private final EndAdObserver mEndAdObserver = new EndAdObserver();

    static StartEndAdEmitter create(@NonNull final EventEmitter eventEmitter, @NonNull final Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdEmitter(eventEmitter, timeline);
    }

    private StartEndAdEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdEmitter.class);
        mTimeline = timeline;
        // After a skip, the following seek ends the skipped ad, as no tick crosses its end
        addListener("skipAd", event -> addOnceListener("seekTo", seekEvent -> {
            long skipPosition = event.getLongProperty("seekPositionLong");
            // For a skip to 30000 the end observer is given the tick 29999 to 30000, so isEnded
            // runs its three checks on the positions either side of the skip target.
            mEndAdObserver.onTick(skipPosition - 1, skipPosition);
        }));
    }

    @Override
    protected StartObserver getStartObserver() {
        return mStartAdObserver;
    }

    @Override
    protected StartEndEmitter.EndObserver getEndObserver() {
        return mEndAdObserver;
    }

    @Override
    protected boolean isActive() {
        return mIsInAd.get();
    }

    private class StartAdObserver
        implements StartEndEmitter.StartObserver {

        @Override
        public boolean isStarted(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // getAd also records the ad in currentlyPlayingAd, so this check has that side effect
            // even though onStarted looks the ad up again.
            return !isActive() && getAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis) != null;
        }

        @Override
        public void onStarted(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // Looked up again from the same positions. If nothing is found, no event is sent and
            // mIsInAd stays false, so a later tick may start the ad.
            Ad<?> ad = getAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            if (ad != null) {
                HashMap<String, Object> startAdProperties = new HashMap<>();
                startAdProperties.put("vastAd", ad.getRawAd());
                // startAd always precedes startCompanion, mirroring the reverse order used on end.
                getEventEmitter().emit("startAd", startAdProperties);

                if (ad.hasCompanions()) {
                    HashMap<String, Object> startCompanionProperties = new HashMap<>();
                    startCompanionProperties.put("vastCompanion", ad.getRawCompanion());
                    startCompanionProperties.put("ssaiAd", ad);
                    getEventEmitter().emit("startCompanion", startCompanionProperties);
                }
                mIsInAd.set(true);
            }
        }

        /**
         * The {@link Ad} that the playhead is currently in.
         * </p>
         * Will return <code>null</code> if not determined.
         *
         * @param lastPlayheadPositionMillis The last playhead position in milliseconds.
         * @param currentPlayheadPositionMillis The current playhead position in milliseconds.
         * @return A {@link Ad} or <code>null</code>.
         */
        private Ad<?> getAd(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // Both lookups run eagerly, since Java evaluates every argument. The crossing result
            // is listed first, so an ad whose start lies in the tick is preferred over one found
            // by the in-ad check.
            Ad<?> ad = Objects.firstNonNull(
                startingAdFromBeginning(lastPlayheadPositionMillis, currentPlayheadPositionMillis),
                startingAdFromMiddle(currentPlayheadPositionMillis)
            );
            // A miss keeps the previously recorded ad rather than clearing it.
            if (ad != null) {
                currentlyPlayingAd = ad;
            }
            return ad;
        }

        /**
         * For an ad at 10000 to 25000, the tick 9900 to 10100 finds the ad at 10100 and returns
         * it, because 10000 lies between the two positions.
         */
        private Ad<?> startingAdFromBeginning(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad<?> ad = adPod.getAdAt(currentPlayheadPositionMillis);
                if (ad != null) {
                    final long startMillis = ad.getAbsoluteStartPosition();
                    if (Triggers.isValueInBetween(startMillis, lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                        return ad;
                    }

                }
            }
            return null;
        }

        /**
         * Catches a playhead that lands inside an ad without crossing its start, as after a seek,
         * but only when the timeline reports ad playback at that position.
         */
        private Ad<?> startingAdFromMiddle(long currentPlayheadPositionMillis) {
            if (mTimeline.isPlayingAd(currentPlayheadPositionMillis)) {
                AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
                if (adPod != null) {
                    return adPod.getAdAt(currentPlayheadPositionMillis);
                }
            }
            return null;
        }
    }

    private class EndAdObserver implements StartEndEmitter.EndObserver {

        @Override
        public boolean isEnded(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // Needs an active ad, and at least one of the three exit checks must name the ad being
            // left.
            return isActive() &&
                getEndingAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis) != null;
        }

        @Override
        public void onEnded(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            Ad<?> ad = getEndingAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis);

            // Falls back to the ad recorded at start when the positions no longer name one, so
            // endAd still pairs with the earlier startAd.
            if (ad == null) {
                ad = currentlyPlayingAd;
            }

            if (ad != null) {
                if (ad.hasCompanions()) {
                    HashMap<String, Object> endCompanionProperties = new HashMap<>();
                    endCompanionProperties.put("vastCompanion", ad.getRawCompanion());
                    endCompanionProperties.put("ssaiAd", ad);
                    getEventEmitter().emit("endCompanion", endCompanionProperties);
                }

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("vastAd", ad.getRawAd());
                getEventEmitter().emit("endAd", properties);
                // Both are reset only when an ad was found, so a call that finds no ad at all
                // leaves the emitter active.
                mIsInAd.set(false);
                currentlyPlayingAd = null;
            }
        }

        /**
         * The {@link Ad} that the playhead is leaving.
         * </p>
         * Will return <code>null</code> if not determined.
         *
         * @param lastPlayheadPositionMillis The last playhead position in milliseconds.
         * @param currentPlayheadPositionMillis The current playhead position in milliseconds.
         * @return A {@link Ad} or <code>null</code>.
         */
        private Ad<?> getEndingAd(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // All three checks run eagerly; each one returns the ad at the last position, or null.
            return Objects.firstNonNull(
                isTransitionToContent(lastPlayheadPositionMillis, currentPlayheadPositionMillis),
                isTransitionToAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis),
                isEndOfLastPostRoll(lastPlayheadPositionMillis, currentPlayheadPositionMillis)
            );
        }

        /**
         * Returns the ad at the last position when its absolute end lies between the two
         * positions, or when the timeline reports an ad at the last position and none at the
         * current one.
         */
        private Ad<?> isTransitionToContent(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            if (lastAdPod != null) {
                Ad<?> lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);
                if (lastAd != null) {
                    final long endMillis = lastAd.getAbsoluteEndPosition();
                    if (Triggers.isValueInBetween(endMillis, lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                        (mTimeline.isPlayingAd(lastPlayheadPositionMillis) && !mTimeline.isPlayingAd(currentPlayheadPositionMillis))) {
                        return lastAd;
                    }
                }
            }
            return null;
        }

        /**
         * Different ads at the two positions, told apart by absolute start, mean playback moved
         * straight from one ad to the next. For ads at 10000 to 25000 and 25000 to 40000, the tick
         * 24900 to 25100 returns the first ad.
         */
        private Ad<?> isTransitionToAd(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (lastAdPod != null && currentAdPod != null) {
                Ad<?> lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);
                Ad<?> currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);

                if (lastAd != null && currentAd != null) {
                    if (lastAd.getAbsoluteStartPosition() != currentAd.getAbsoluteStartPosition()) {
                        return lastAd;
                    }
                }
            }
            return null;
        }

        /**
         * Needs ads at both positions. Returns the ad at the last position when the ad found at
         * the current position reports an end at or before the current position.
         */
        private Ad<?> isEndOfLastPostRoll(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (lastAdPod != null && currentAdPod != null) {
                Ad<?> lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);
                Ad<?> currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);

                if (lastAd != null && currentAd != null) {
                    if (currentPlayheadPositionMillis >= currentAd.getAbsoluteEndPosition()) {
                        return lastAd;
                    }
                }
            }
            return null;
        }
    }
}
