/*
 * Sends user-action tracking for the ad under the playhead. "progress" and "adProgress" keep a
 * cached absolute playhead; pause and resume use the playhead their own event carries, while skip,
 * fullscreen and click use the cached one. track() finds the ad in the tracker's timeline, builds
 * the events and emits "sendTrackingBeacon" through Triggers. It then passes any non-empty list to
 * the tracker, which performs the sending. Instances are made only through create.
 */
package com.brightcove.ssai.tracking.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.Click;
import com.brightcove.ssai.ad.CreativeClicks;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.Tracker;
import com.brightcove.ssai.tracking.TrackingEvent;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the tracking events that only a user's action triggers (pause, resume, skip, fullscreen,
 * exit fullscreen and click tracking) for the ad playing in the tracker's timeline.
 *
 * @param <T> the tracker that owns the timeline and sends the tracking requests.
 */
@Emits(events = {"sendTrackingBeacon"})
@ListensFor(events = {
        "progress",
        "adProgress",
        "adPaused",
        "adResumed",
        "skipAd",
        "enterFullScreen",
        "exitFullScreen",
        "clickLinearCreative"
})
public class UiTimedTracker<T extends Tracker> extends AbstractComponent {

    // The tracker supplies both the timeline used for lookups and the track call that sends the
    // requests.
    private final T mTimedTracker;
    /**
     * The absolute playhead of the last progress or adProgress event. A skip's seek position is
     * the ad's end, where the next ad already starts, so the ad is looked up here instead.
     */
    private long mPlayheadPosition = -1;

    // Both arguments are checked before the constructor runs, so no listener is registered for an
    // incomplete object.
    public static <T extends Tracker> UiTimedTracker<T> create(@NonNull EventEmitter eventEmitter, @NonNull T tracker) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(tracker, "Tracker cannot be null");

        return new UiTimedTracker<>(eventEmitter, tracker);
    }

    private UiTimedTracker(@NonNull EventEmitter eventEmitter, @NonNull T tracker) {
        super(eventEmitter, UiTimedTracker.class);
        mTimedTracker = tracker;

        addListener("progress", event -> mPlayheadPosition = getPlayheadPosition(event));
        addListener("adProgress", event -> mPlayheadPosition = getPlayheadPosition(event));
        // Pause and resume carry their own playhead, so they are looked up at the moment of the
        // action rather than at the last progress event.
        addListener("adPaused", event -> track(getPlayheadPosition(event), TrackingType.PAUSE, null));
        addListener("adResumed", event -> track(getPlayheadPosition(event), TrackingType.RESUME, null));
        addListener("skipAd", event -> track(mPlayheadPosition, TrackingType.SKIP, null));
        addListener("enterFullScreen", event -> track(mPlayheadPosition, TrackingType.FULLSCREEN, null));
        addListener("exitFullScreen", event -> track(mPlayheadPosition, TrackingType.EXIT_FULLSCREEN, null));
        addListener("clickLinearCreative", event -> track(mPlayheadPosition, TrackingType.CLICK_TRACKING,
                (CreativeClicks) event.properties.get("creativeClicks")));
    }

    public T getTimedTracker() {
        return mTimedTracker;
    }

    private static long getPlayheadPosition(@NonNull Event event) {
        // Prefers the long property and falls back to the int "playheadPosition" for events that
        // lack the long key.
        return event.properties.containsKey("playheadPositionLong")
                ? event.getLongProperty("playheadPositionLong") : event.getIntegerProperty("playheadPosition");
    }

    /**
     * Emits the beacon for the ad at the playhead and hands its tracking events to the tracker.
     * Outside an ad nothing happens. Click tracking comes from the clicked creative's click
     * tracking URIs, every other type from the ad's linear creative.
     */
    private void track(long playheadPosition, @NonNull TrackingType trackingType, CreativeClicks creativeClicks) {
        TimelineBlock timelineBlock = mTimedTracker.getTimeline().getTimelineBlockAt(playheadPosition);
        // Content blocks and positions outside the timeline send nothing.
        if (timelineBlock == null || !timelineBlock.isAd()) {
            return;
        }
        // A block can be an ad block while no single ad covers the exact position, so the ad is
        // looked up again and may be null.
        Ad<?> ad = timelineBlock.getAdPod().getAdAt(playheadPosition);
        if (ad == null) {
            return;
        }

        List<TrackingEvent> trackingEvents;
        // Clicks are built from the event's creativeClicks, and a null value gives an empty list.
        if (trackingType == TrackingType.CLICK_TRACKING) {
            trackingEvents = new ArrayList<>();
            if (creativeClicks != null) {
                for (Click click : creativeClicks.getClickTrackingList()) {
                    // Click entries without a URI are skipped rather than turned into tracking
                    // events.
                    if (click.getURI() != null) {
                        trackingEvents.add(TrackingEvent.create(click.getURI(), click));
                    }
                }
            }
        } else {
            trackingEvents = ad.getCreativeTrackingEvents(trackingType, Ad.Type.LINEAR);
        }

        // The beacon event is emitted even when the list is empty; only the tracker call below is
        // skipped for an empty list.
        Triggers.emitTrackingEvent(getEventEmitter(), trackingEvents, ad, trackingType);
        if (!trackingEvents.isEmpty()) {
            mTimedTracker.track(trackingEvents);
        }
    }
}
