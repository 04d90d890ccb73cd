package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to create a set of default {@link TimedTrackingTrigger}s and helper utility
 * methods.
 */
public class Triggers {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private Triggers() {
    }

    /**
     * Creates a list of predefined {@link TimedTrackingTrigger}.
     * Includes completed, impression, creative view, start, first quartile, mid point,
     * third quartile and progress trigger.
     *
     * @param eventEmitter component which dispatches an event after each tracking occurs.
     * @return a list of default {@link TimedTrackingTrigger}s.
     */
    public static List<TimedTrackingTrigger> create(@NonNull final EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        List<TimedTrackingTrigger> triggers = new ArrayList<>();

        // This order is the order TimedTracker evaluates triggers in. When one tick leaves an ad
        // and enters the next, complete for the earlier ad is emitted before the impression and
        // start of the later one.
        triggers.add(CompletedTrigger.create(eventEmitter));
        triggers.add(ImpressionTrigger.create(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createCreativeViewTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createStartTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createFirstQuartileTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createMidpointTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createThirdQuartileTrigger(eventEmitter));
        triggers.add(ProgressTrigger.create(eventEmitter));

        return triggers;
    }

    /**
     * Check if a value is included between a given range.
     *
     * @param value element which will be signed as in range
     * @param min   minimum value of the range
     * @param max   max value of the range
     * @return <code>true</code> if the value is within the range and <code>false</code> otherwise.
     */
    public static boolean isValueInBetween(final long value, final long min, final long max) {
        // The range is half-open, [min, max). With min 1000 and max 2000, a value of 1000 is
        // inside and 2000 is not. The result is always false when min equals max, which happens on
        // a repeated tick, and when min is greater than max, which happens on a backward seek.
        return (min <= value) && (value < max);
    }

    /**
     * Emit tracking requests as a tracking beacon event.
     *
     * @param eventEmitter   component which contains the event bus
     * @param trackingEvents contains a list of tracking URIs to beaconed.
     * @param ad             ad component to be beaconed.
     * @param trackingType   type of tracking to be beaconed.
     */
    public static void emitTrackingEvent(final @NonNull EventEmitter eventEmitter,
                                         final @NonNull List<TrackingEvent> trackingEvents,
                                         final @NonNull Ad<?> ad,
                                         final @NonNull TrackingType trackingType) {
        // These keys and the event name are what listeners of "sendTrackingBeacon" read. Renaming
        // them breaks those listeners.
        Map<String, Object> properties = new HashMap<>();

        properties.put("vastTrackingEvents", trackingEvents);
        properties.put("vastTrackingType", trackingType);
        properties.put("ssaiAd", ad);

        eventEmitter.emit("sendTrackingBeacon", properties);
    }
}
