/*
 * Turns playhead movement across a stitched ad timeline into linear ad start and end events. Two
 * observers are handed to the inherited StartEndEmitter through getStartObserver and
 * getEndObserver. The start observer matches when no ad is active and the playhead either crosses
 * a linear ad's start or sits inside one. The end observer matches when an active ad gives way to
 * content or to a different linear ad, or when the playhead reaches the ad's end. Both share
 * mIsInLinear, which gates each side, while currentAdPod and lastPlayheadPosition let completion
 * find the ad that was playing.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Emits(events = {
        "adStarted",
        "adCompleted",
        "startLinear",
        "endLinear"
})
@ListensFor(events = {
        "skipAd",
        "seekTo"
})
class StartEndLinearEmitter extends StartEndEmitter {

    // Source of every pod and ad lookup by absolute playhead position in milliseconds; each start
    // and end check queries it afresh.
    private final Timeline mTimeline;
    // True from onStarted until onAdComplete and returned by isActive, so a start is only detected
    // while it is false and an end only while it is true.
    private final AtomicBoolean mIsInLinear = new AtomicBoolean(false);
    private final StartLinearObserver mStartLinearObserver;
    private final EndLinearObserver mEndLinearObserver;

    // Assigned only through setAnalytics and dereferenced without null checks in onStarted and
    // onAdComplete, so it must be set before playback reaches a linear ad.
    private SSAIAnalytics ssaiAnalytics;
    // Previous-tick playhead, recorded by EndLinearObserver.onTick before end detection; the skip
    // path reuses whatever value the last tick left here.
    private long lastPlayheadPosition;

    // Ad pod of the linear ad that was last started
    private AdPod currentAdPod;

    // Rejects null arguments before construction.
    static StartEndLinearEmitter create(@NonNull final EventEmitter eventEmitter,
                                        @NonNull final Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");

        return new StartEndLinearEmitter(eventEmitter, timeline);
    }

    private StartEndLinearEmitter(@NonNull final EventEmitter eventEmitter,
                                  @NonNull final Timeline timeline) {
        super(eventEmitter, StartEndLinearEmitter.class);
        mStartLinearObserver = new StartLinearObserver();
        mEndLinearObserver = new EndLinearObserver();
        mTimeline = timeline;
        // After a skip, the following seek completes the current linear ad
        addListener("skipAd", event -> addOnceListener("seekTo", seekEvent -> {
            // The flag is cleared before completion, and onAdComplete does not consult isActive,
            // so it still emits. Being a once-listener, it completes an ad only on the first seek
            // after each skip.
            mIsInLinear.set(false);
            mEndLinearObserver.onAdComplete();
        }));
    }

    // Returns this so it can be chained after create.
    StartEndLinearEmitter setAnalytics(final SSAIAnalytics analytics) {
        this.ssaiAnalytics = analytics;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    protected StartObserver getStartObserver() {
        return mStartLinearObserver;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    protected EndObserver getEndObserver() {
        return mEndLinearObserver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isActive() {
        return mIsInLinear.get();
    }

    private class StartLinearObserver implements StartObserver {

        @Override
        public boolean isStarted(final long lastPlayheadPositionMillis,
                                 final long currentPlayheadPositionMillis) {
            // Example: with a linear ad starting at 30000, moving from 29800 to 30200 matches the
            // beginning case, while resuming at 45000 inside the same ad matches the middle case;
            // neither counts while an ad is already active.
            return !isActive() && (startingLinearFromBeginning(lastPlayheadPositionMillis,
                    currentPlayheadPositionMillis) || startingLinearFromMiddle(currentPlayheadPositionMillis));
        }

        @Override
        public void onStarted(final long lastPlayheadPositionMillis,
                              final long currentPlayheadPositionMillis) {
            // currentAdPod is recorded whenever a pod exists here, even if it holds no linear ad
            // at this position.
            AdPod adPodAdStarted = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPodAdStarted != null) {
                currentAdPod = adPodAdStarted;
                final Ad<?> ad = adPodAdStarted.getAdAt(currentPlayheadPositionMillis);
                if (ad != null && ad.isLinear()) {
                    ssaiAnalytics.startAdInsightTimerTasks(adPodAdStarted, ad);
                    final Map<String, Object> eventProperties = getAdEventProperties(ad);
                    // Both events receive the same property map, holding id, title, raw creative,
                    // the ad_begin insight and the ad's stitched start narrowed to int.
                    eventProperties.put("adInsights", ssaiAnalytics.getAdInsight("ad_begin", adPodAdStarted, ad));
                    eventProperties.put("stitchedPosition", (int) ad.getAbsoluteStartPosition());
                    getEventEmitter().emit("adStarted", eventProperties);
                    getEventEmitter().emit("startLinear", eventProperties);
                }
            }
            // Set even when no linear ad was found, so the start check stays off until an end is
            // detected or a skip followed by a seek completes.
            mIsInLinear.set(true);
        }

        /*
         * Is the starting linear ad at the exact beginning?
         */
        private boolean startingLinearFromBeginning(final long lastPlayheadPositionMillis,
                                                    final long currentPlayheadPositionMillis) {
            // True only when the linear ad's absolute start lies between the previous and current
            // playhead, meaning the start was crossed during this tick.
            final AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (currentAdPod != null) {
                final Ad<?> currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);
                if (currentAd != null && currentAd.isLinear()) {
                    final long startPosition = currentAd.getAbsoluteStartPosition();
                    return Triggers.isValueInBetween(startPosition,
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis);
                }
            }
            return false;
        }

        /*
         * Are we currently in the middle of a linear ad?
         */
        private boolean startingLinearFromMiddle(final long currentPlayheadPositionMillis) {
            // Requires the timeline to report ad playback here as well as a linear ad at the
            // position, covering seeks or resumes that land inside an ad.
            final AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (currentAdPod != null) {
                final Ad<?> ad = currentAdPod.getAdAt(currentPlayheadPositionMillis);
                return mTimeline.isPlayingAd(currentPlayheadPositionMillis) && ad != null && ad.isLinear();
            }
            return false;
        }
    }

    private class EndLinearObserver implements EndObserver {

        @Override
        public void onTick(final long lastPlayheadPositionMillis,
                           final long currentPlayheadPositionMillis) {
            // Stored before the end check so onAdComplete can resolve the ad at the previous
            // position.
            StartEndLinearEmitter.this.lastPlayheadPosition = lastPlayheadPositionMillis;
            if (isEnded(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                onEnded(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            }
        }

        @Override
        public boolean isEnded(final long lastPlayheadPositionMillis,
                               final long currentPlayheadPositionMillis) {
            // The checks run in order and stop at the first match; isActive is applied last, so an
            // end is only reported after a start was recorded.
            boolean isEndingForLinear = isTransitionToContent(lastPlayheadPositionMillis,
                    currentPlayheadPositionMillis);

            if (!isEndingForLinear) {
                isEndingForLinear = isTransitionToLinear(lastPlayheadPositionMillis,
                        currentPlayheadPositionMillis);
            }

            if (!isEndingForLinear) {
                isEndingForLinear = isEndOfLastPostRoll(currentPlayheadPositionMillis);
            }
            return isEndingForLinear && isActive();
        }

        @Override
        public void onEnded(final long lastPlayheadPositionMillis,
                            final long currentPlayheadPositionMillis) {
            onAdComplete();
        }

        private void onAdComplete() {
            // Uses the previous tick's position, because once the boundary is crossed the current
            // position already lies in content or in the next ad.
            AdPod adPod = mTimeline.getAdPodAt(StartEndLinearEmitter.this.lastPlayheadPosition);
            // No pod at the last position, fall back to the pod that was started
            if (adPod == null) {
                adPod = currentAdPod;
            }
            if (adPod != null) {
                final Ad<?> ad = adPod.getAdAt(StartEndLinearEmitter.this.lastPlayheadPosition);
                if (ad != null && ad.isLinear()) {
                    ssaiAnalytics.finishAdInsightsTimerTasks();
                    final Map<String, Object> eventProperties = StartEndLinearEmitter.this.getAdEventProperties(ad);
                    // Only a pod whose content position lies after 0 and before the content length
                    // counts. Example: with content length 600000, a pod at 300000 qualifies, and
                    // pods at 0 or 600000 do not.
                    if (isMidRollAd(lastPlayheadPosition)) {
                        eventProperties.put("sendVideoResumed", true);
                    }
                    eventProperties.put("adInsights", ssaiAnalytics.getAdInsight("ad_complete", adPod, ad));
                    // Here stitchedPosition is the ad's end narrowed to int, where the start event
                    // carried its start.
                    eventProperties.put("stitchedPosition", (int) ad.getAbsoluteEndPosition());
                    // endLinear is emitted before adCompleted, and analytics values are reset only
                    // after both have been sent.
                    getEventEmitter().emit("endLinear", eventProperties);
                    getEventEmitter().emit("adCompleted", eventProperties);
                    ssaiAnalytics.resetAdInsightValues();
                }
            }
            // Reset even when no linear ad was found, so a new start can be detected.
            currentAdPod = null;
            mIsInLinear.set(false);
        }

        /**
         * Checks if the ad being processed is a midroll ad.
         *
         * @param lastPlayheadPositionMillis The last playhead position in milliseconds.
         * @return {@code true} if the ad is a midroll ad, {@code false} otherwise.
         */
        private boolean isMidRollAd(final long lastPlayheadPositionMillis) {
            // Takes the ad break at the pod's own start. A break starting at 0 returns false.
            // Example: a break at 400000 with pod relative start 300000 and content length 600000
            // gives true, while a pod relative start of 600000 gives false.
            final AdPod currentAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            if (currentAdPod != null) {
                final AdBreak adBreak = currentAdPod
                        .getAdBreakAt(currentAdPod.getAbsoluteStartPosition());
                if (adBreak != null && adBreak.getAbsoluteStartPosition() > 0) {
                    return currentAdPod.getRelativeStartPosition() < mTimeline.getContentLength();
                }
            }
            return false;
        }

        /*
         * Are we moving from a linear ad to main content?
         */
        private boolean isTransitionToContent(final long lastPlayheadPositionMillis,
                                              final long currentPlayheadPositionMillis) {
            // Looks at the ad at the previous position. Because && binds tighter than ||, this is
            // true when the ad's end was crossed this tick, or when the timeline reports an ad at
            // the previous position but none at the current one.
            final AdPod currentAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            if (currentAdPod != null) {
                final Ad<?> currentAd = currentAdPod.getAdAt(lastPlayheadPositionMillis);
                if (currentAd != null && currentAd.isLinear()) {
                    final long endPositionMillis = currentAd.getAbsoluteEndPosition();
                    return Triggers.isValueInBetween(endPositionMillis,
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis)
                            || mTimeline.isPlayingAd(lastPlayheadPositionMillis)
                            && !mTimeline.isPlayingAd(currentPlayheadPositionMillis);
                }
            }
            return false;
        }

        /*
         * Are we moving from one linear ad to the next?
         */
        private boolean isTransitionToLinear(final long lastPlayheadPositionMillis,
                                             final long currentPlayheadPositionMillis) {
            final AdPod currentAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            final AdPod nextAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (currentAdPod != null && nextAdPod != null) {
                final Ad<?> currentAd = currentAdPod.getAdAt(lastPlayheadPositionMillis);
                final Ad<?> nextAd = nextAdPod.getAdAt(currentPlayheadPositionMillis);
                if (currentAd != null && nextAd != null &&
                        currentAd.isLinear() && nextAd.isLinear()) {
                    // Different start positions mean a different ad. Example: with ads starting at
                    // 0 and 15000, moving from 14900 to 15100 returns true, while moving within
                    // one ad returns false.
                    return currentAd.getAbsoluteStartPosition() !=
                            nextAd.getAbsoluteStartPosition();
                }
            }
            return false;
        }

        /*
         * Are we at the end of a linear ad which is the last post-roll?
         */
        private boolean isEndOfLastPostRoll(final long currentPlayheadPositionMillis) {
            final AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (currentAdPod != null) {
                final Ad<?> currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);
                if (currentAd != null && currentAd.isLinear()) {
                    // Matches a playhead sitting at or past the end of the linear ad still
                    // returned for its own position, where no crossing into content or another ad
                    // occurs.
                    return currentPlayheadPositionMillis >= currentAd.getAbsoluteEndPosition();
                }
            }
            return false;
        }
    }

    private Map<String, Object> getAdEventProperties(final Ad<?> ad) {
        // A fresh map on each call, so callers can add keys without touching another event's
        // properties.
        final Map<String, Object> properties = new HashMap<>();
        properties.put("adId", ad.getId());
        properties.put("adTitle", ad.getTitle());
        properties.put("vastLinear", ad.getRawCreative());
        return properties;
    }
}
