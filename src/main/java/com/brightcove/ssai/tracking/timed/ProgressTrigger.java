/*
 * Finds the linear ad at the current playhead and fires each of its progress tracking events whose
 * offset was crossed in this tick. Offsets are relative to the ad start and are turned into
 * absolute timeline positions before the range test. Every crossed event goes into one list, which
 * is emitted as a single tracking beacon and returned, so one tick can fire several progress
 * events.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation of a {@link TimedTrackingTrigger}, responsible to identify progress
 * tracking events.
 */
class ProgressTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    static ProgressTrigger create(@NonNull EventEmitter eventEmitter) {
        return new ProgressTrigger(eventEmitter);
    }

    private ProgressTrigger(@NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    @Override
    public @NonNull List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                                  long previousPlayheadPosition,
                                                                  long currentPlayheadPosition) {

        TimelineBlock currentBlock = timeline.getTimelineBlockAt(currentPlayheadPosition);

        if (currentBlock != null && currentBlock.isAd()) {
            AdPod adPod = currentBlock.getAdPod();
            Ad<?> ad = adPod.getAdAt(currentPlayheadPosition);

            if (ad != null && ad.isLinear()) {
                List<TrackingEvent> progressTrackingEvents =
                        ad.getCreativeTrackingEvents(TrackingType.PROGRESS, Ad.Type.LINEAR);
                // Created only when a first event matches. While it stays null, the method returns
                // an empty list and emits nothing.
                List<TrackingEvent> trackingEventsCache = null;

                for (TrackingEvent trackingEvent : progressTrackingEvents) {
                    // Example: the ad starts at 60000 and an event offset is 5000, giving 65000.
                    // That event fires on the tick where previous ≤ 65000 < current.
                    long trackingEventOffset = ad.getAbsoluteStartPosition() + trackingEvent.getOffset();

                    if (Triggers.isValueInBetween(trackingEventOffset, previousPlayheadPosition, currentPlayheadPosition)) {
                        if (trackingEventsCache == null) {
                            trackingEventsCache = new ArrayList<>();
                        }

                        trackingEventsCache.add(trackingEvent);
                    }
                }

                // Returning here avoids sending a beacon when no progress event was crossed.
                if (trackingEventsCache == null) {
                    return Collections.emptyList();
                }

                return onEventTriggered(trackingEventsCache, ad);
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(List<TrackingEvent> trackingEvents,
                                                 Ad<?> ad) {
        Triggers.emitTrackingEvent(mEventEmitter, trackingEvents, ad, TrackingType.PROGRESS);

        return trackingEvents;
    }
}
