/*
 * Fires one kind of timed linear-ad beacon when playback crosses a fixed fraction of the current
 * ad's duration. Each factory pairs a tracking type with a fraction: 0 for creative view and
 * start, then 0.25, 0.5 and 0.75 for the quartiles. On each tick the ad at the current position is
 * found and both positions are made relative to its start. The event fires when the threshold
 * offset falls in [previous, current). Matching creative events are emitted through the
 * EventEmitter and returned.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Default implementation of a {@link TimedTrackingTrigger}, responsible to identify and fire quartile tracking
 * events. This implementation covers creative view, start, first quartile, mid point and third
 * quartile trigger.
 */
class DefaultQuartileTrigger implements TimedTrackingTrigger {

    private final TrackingType mTrackingType;
    /**
     * Fraction of the ad duration at which the event fires, from 0 to 0.75 as set by the
     * factories. A value of 0 means the ad's first moment.
     */
    private final double mPercentage;
    private final EventEmitter mEventEmitter;

    static DefaultQuartileTrigger createCreativeViewTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        return new DefaultQuartileTrigger(eventEmitter, TrackingType.CREATIVE_VIEW, 0);
    }

    static DefaultQuartileTrigger createStartTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        return new DefaultQuartileTrigger(eventEmitter, TrackingType.START, 0);
    }

    static DefaultQuartileTrigger createFirstQuartileTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        return new DefaultQuartileTrigger(eventEmitter, TrackingType.FIRST_QUARTILE, 0.25);
    }

    static DefaultQuartileTrigger createMidpointTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        return new DefaultQuartileTrigger(eventEmitter, TrackingType.MIDPOINT, 0.5);
    }

    static DefaultQuartileTrigger createThirdQuartileTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        return new DefaultQuartileTrigger(eventEmitter, TrackingType.THIRD_QUARTILE, 0.75);
    }

    private DefaultQuartileTrigger(EventEmitter eventEmitter, TrackingType trackingType, double percentage) {
        mEventEmitter = eventEmitter;
        mTrackingType = trackingType;
        mPercentage = percentage;
    }

    @Override
    public @NonNull List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                                  long previousPlayheadPosition,
                                                                  long currentPlayheadPosition) {
        // The ad is taken at the current position, so a threshold crossed in an ad that has
        // already ended in this same tick is not reported here.
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPlayheadPosition);

        if (timelineBlock != null && timelineBlock.isAd()) {
            AdPod adPod = timelineBlock.getAdPod();
            Ad ad = adPod.getAdAt(currentPlayheadPosition);

            if (ad != null && ad.isLinear()) {
                long absoluteStartPosition = ad.getAbsoluteStartPosition();
                // Relative positions are offsets from the ad start and may be negative. Example:
                // the ad starts at 10000, previous is 9800 and current is 10100, giving -200 and
                // 100. Threshold 0 lies in [-200, 100), so start fires on entering the ad.
                long currentRelativePlayheadPosition = currentPlayheadPosition - absoluteStartPosition;
                long previousRelativePlayheadPosition = previousPlayheadPosition - absoluteStartPosition;
                // The threshold offset is rounded to a whole position. Example: a duration of
                // 30000 with 0.25 gives 7500 for the first quartile.
                long value = Math.round(ad.getDuration() * mPercentage);

                // The upper bound is exclusive. If current lands exactly on the threshold, nothing
                // fires now. It fires on the next tick, when previous equals the threshold, so
                // each crossing counts once.
                if (Triggers.isValueInBetween(value, previousRelativePlayheadPosition, currentRelativePlayheadPosition)) {
                    return onEventTriggered(ad);
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getCreativeTrackingEvents(mTrackingType, Ad.Type.LINEAR);

        Triggers.emitTrackingEvent(mEventEmitter, trackingEvents, ad, mTrackingType);

        return trackingEvents;
    }
}
