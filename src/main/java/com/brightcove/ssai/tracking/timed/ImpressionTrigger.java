/*
 * Sends impressions when the playhead passes the start of a linear ad. The ad is found at the
 * current position by going from timeline block to ad pod, to ad break, to ad. Each impression
 * tracking event of that ad is emitted on its own as a sendImpression event carrying its raw
 * event, and the full list is returned for remote tracking.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of a {@link TimedTrackingTrigger}, responsible to identify and fire
 * impression tracking events.
 */
class ImpressionTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    static ImpressionTrigger create(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        return new ImpressionTrigger(eventEmitter);
    }

    private ImpressionTrigger(@NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    @Override
    public @NonNull List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                                  long previousPlayheadPosition,
                                                                  long currentPlayheadPosition) {
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPlayheadPosition);

        if (timelineBlock != null && timelineBlock.isAd()) {
            AdPod adPod = timelineBlock.getAdPod();
            // The ad is looked up through the ad break at this position. This differs from the
            // other triggers, which ask the pod directly.
            AdBreak adBreak = adPod.getAdBreakAt(currentPlayheadPosition);

            if (adBreak != null) {
                Ad ad = adBreak.getAdAt(currentPlayheadPosition);

                if (ad != null) {
                    long absoluteStartPosition = ad.getAbsoluteStartPosition();
                    // Fires only on the tick whose range [previous, current) contains the ad's
                    // absolute start, so an impression is sent once per pass over that start.
                    // Non-linear ads never fire here.
                    if (Triggers.isValueInBetween(absoluteStartPosition, previousPlayheadPosition, currentPlayheadPosition) && ad.isLinear()) {
                        return onEventTriggered(ad);
                    }
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getTrackingEvents(Ad.TrackingType.IMPRESSION);

        // One event, with its own property map, is sent for each impression. No combined tracking
        // beacon is used, so an empty list emits nothing.
        for (TrackingEvent trackingEvent : trackingEvents) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("impression", trackingEvent.getRawEvent());
            mEventEmitter.emit("sendImpression", properties);
        }

        return trackingEvents;
    }
}
