package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.NumberUtil;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.List;

/**
 * Rewrites player progress, completion and duration events so the seek bar shows timeline-relative
 * values. Progress during an ad is turned into adProgress.
 */
@ListensFor(events = {"progress", "completed", "videoDurationChanged"})
@Emits(events = {"adProgress"})
class ProgressUIHandler extends AbstractComponent {

    @NonNull
    private final TimelineManager mTimelineManager;

    ProgressUIHandler(@NonNull EventEmitter eventEmitter, @NonNull TimelineManager timelineManager) {
        super(eventEmitter);
        mTimelineManager = timelineManager;
        // The listeners are registered on construction and stay until removeListeners is called on
        // this component.
        addListener("progress", new ProgressEventHandler());
        addListener("completed", new CompletedEventHandler());
        addListener("videoDurationChanged", new VideoDurationChangedEventHandler());
    }

    /**
     * Handle {@link com.brightcove.player.event.EventType#PROGRESS}.
     */
    private class ProgressEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Original playhead position reported by the player.
            long originalPlayheadPosition = event.properties.containsKey("playheadPositionLong") ?
                    event.getLongProperty("playheadPositionLong") :
                    event.getIntegerProperty("playheadPosition");

            // Timeline relative duration (int and long).
            event.properties.put("duration", NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativeDuration()));
            // Int and long forms are both written so listeners reading either key see the same
            // value. The int form goes through NumberUtil.safeLongToInt.
            event.properties.put("durationLong", mTimelineManager.getCurrentRelativeDuration());

            // Original playhead position (int and long).
            event.properties.put("originalPlayheadPosition", NumberUtil.safeLongToInt(originalPlayheadPosition));
            event.properties.put("originalPlayheadPositionLong", originalPlayheadPosition);

            // Timeline relative playhead position (fake, int).
            event.properties.put("progressBarPlayheadPosition", NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativePlayheadPosition()));
            // Timeline relative playhead position (fake, long).
            event.properties.put("progressBarPlayheadPositionLong", mTimelineManager.getCurrentRelativePlayheadPosition());

            // This runs before the ad check because adProgress reuses this same properties map and
            // must carry the adjusted maxPosition.
            maybeUpdateSeekBarMax(event);

            boolean isPlayingAd = mTimelineManager.isPlayingAd();
            // While an ad plays, stop the progress event and emit an ad progress event instead.
            if (isPlayingAd) {
                // The regular progress event is stopped and its default handling prevented. Ad
                // time then reaches listeners only through adProgress.
                event.stopPropagation();
                event.preventDefault();
                Ad ad = mTimelineManager.getPlayingAd();
                // When no ad is found, adId and adTitle are empty strings rather than null.
                event.properties.put("adId", ad == null ? "" : ad.getId());
                event.properties.put("adTitle", ad == null ? "" : ad.getTitle());
                eventEmitter.emit("adProgress", event.properties);
            }
        }
    }

    /**
     * Handle {@link com.brightcove.player.event.EventType#COMPLETED}
     */
    private class CompletedEventHandler implements EventListener {

        /**
         * On completion the bar is pinned to the end: duration and playhead are both set to the
         * content length.
         */
        @Override
        public void processEvent(Event completedEvent) {
            // Content duration (int and long).
            completedEvent.properties.put("duration", NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
            completedEvent.properties.put("durationLong", mTimelineManager.getContentLength());

            completedEvent.properties.put("progressBarPlayheadPosition", NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
            completedEvent.properties.put("progressBarPlayheadPositionLong", mTimelineManager.getContentLength());
        }
    }

    private class VideoDurationChangedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            long originalDuration = event.properties.containsKey("durationLong") ?
                    event.getLongProperty("durationLong") :
                    event.getIntegerProperty("duration");

            // Any duration other than -1 is replaced by the content length. A value of -1 leaves
            // duration as reported and only adjusts the seek bar maximum.
            if (originalDuration != -1L) {
                long duration = mTimelineManager.getContentLength();
                event.properties.put("duration", NumberUtil.safeLongToInt(duration));
                event.properties.put("durationLong", duration);
            } else {
                // Update the seek bar maximum position depending on the current playback position.
                maybeUpdateSeekBarMax(event);
            }
        }
    }

    /**
     * Update the seek bar maximum position by subtracting the duration of any remaining ads.
     */
    private void maybeUpdateSeekBarMax(Event event) {
        // Seekbar absolute maximum position in the timeline, including ads.
        long maxPos = event.properties.containsKey("maxPositionLong") ?
                event.getLongProperty("maxPositionLong") :
                event.getIntegerProperty("maxPosition");

        // Seekbar absolute minimum position in the timeline.
        long minPos = event.properties.containsKey("minPositionLong") ?
                event.getLongProperty("minPositionLong") :
                event.getIntegerProperty("minPosition");

        // When minPos is negative or maxPos is not positive, the reported maximum is left
        // unchanged.
        if (minPos >= 0
                && maxPos > 0
        ) {
            // Duration of the ads remaining from the minimum position onwards.
            long totalAdsDuration = getTotalAdsDurationFromPosition(minPos);

            // Seekbar maximum position in the timeline, without ads.
            long newSeekBarMax = maxPos - totalAdsDuration;

            event.properties.put("maxPosition", NumberUtil.safeLongToInt(newSeekBarMax));
            event.properties.put("maxPositionLong", newSeekBarMax);
        }
    }

    // Sums the ad time at or after absolutePosition. For example, with pods at 10000-25000 and
    // 60000-70000 (duration 10000) and position 20000, the sum is 5000 + 10000 = 15000. Pods
    // ending before the position add nothing.
    private long getTotalAdsDurationFromPosition(long absolutePosition) {
        Timeline timeline = mTimelineManager.getTimeline();
        List<AdPod> adPods = timeline.getAdPods();
        long adsDuration = 0;
        for (AdPod adPod : adPods) {
            long startPosition = adPod.getAbsoluteStartPosition();
            long endPosition = adPod.getAbsoluteEndPosition();
            // If the adbreak overlaps our absolutePosition then we only want to include the remaining ad duration.
            if (absolutePosition >= startPosition && absolutePosition <= endPosition) {
                // A position exactly on a pod's start also lands here and adds end - start.
                adsDuration += (endPosition - absolutePosition);
            } else if (absolutePosition <= startPosition) {
                adsDuration += adPod.getDuration();
            }
        }
        return adsDuration;
    }
}
