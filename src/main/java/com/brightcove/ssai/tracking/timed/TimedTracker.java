/*
 * Receives ticker callbacks with the previous and current playhead positions and runs every
 * configured trigger against the shared timeline in list order. Each non-empty result is sent to
 * the remote tracker datasource while timed tracking is enabled. A tracking config change switches
 * that flag. Triggers still run, and emit their own events, while the flag is off; only the remote
 * send is skipped.
 */
package com.brightcove.ssai.tracking.timed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.Tracker;
import com.brightcove.ssai.tracking.TrackerDatasource;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Represents a time tracking. It provides functionality to track timed events during a timeline
 * playback.
 */
public class TimedTracker implements Tracker, TickerObserver, TrackingConfigListener {
    private static final String TAG = TimedTracker.class.getSimpleName();

    private final Timeline mTimeline;
    private final TrackerDatasource mRemoteTrackerDatasource;
    private final List<TimedTrackingTrigger> mTimedTrackingTriggers;
    /**
     * Starts as true and changes only in onTrackingConfigChanged.
     */
    private boolean mTimedEventsEnabled;

    public static TimedTracker create(@NonNull Timeline timeline,
                                final @NonNull TrackerDatasource trackerDatasource,
                                final @NonNull List<TimedTrackingTrigger> timedTrackingTriggers) {
        return new TimedTracker(timeline, trackerDatasource, timedTrackingTriggers);
    }

    private TimedTracker(@NonNull final Timeline timeline,
                         @NonNull final TrackerDatasource trackerDatasource,
                         @NonNull final List<TimedTrackingTrigger> timedTrackingTriggers) {
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        Objects.requireNonNull(trackerDatasource, "TrackerDatasource cannot be null");
        Objects.requireNonNull(timedTrackingTriggers, "TimedTrackingTrigger cannot be null");

        mTimeline = timeline;
        mRemoteTrackerDatasource = trackerDatasource;
        mTimedTrackingTriggers = timedTrackingTriggers;
        mTimedEventsEnabled = true;
    }

    @Override
    public void onTick(final long previousPosition, final long currentPosition) {
        updateTimingTrackingEvents(previousPosition, currentPosition);
    }

    private void updateTimingTrackingEvents(long previousPosition, long currentPosition) {
        // Triggers run in list order. With the list from Triggers.create, complete is checked
        // before impression and start for the same tick, so an ad's complete is handled before the
        // next ad's impression.
        for (TimedTrackingTrigger rule : mTimedTrackingTriggers) {
            List<TrackingEvent> triggeredEvents = rule.getTriggeredTrackingEvent(mTimeline, previousPosition, currentPosition);

            // Each trigger has already emitted its events before this check, so disabling timed
            // tracking skips only the remote send.
            if (!triggeredEvents.isEmpty() && mTimedEventsEnabled) {
                track(triggeredEvents);
            }
        }
    }

    @Override
    public @NonNull Timeline getTimeline() {
        return this.mTimeline;
    }

    @Override
    public void track(@NonNull final List<TrackingEvent> trackingEvents) {
        Objects.requireNonNull(trackingEvents, "TrackingEvents cannot be null");

        // Sending is asynchronous and the result is not awaited. Success is ignored, and only
        // TrackingException failures are logged, with their failed events. Any other error is
        // dropped silently.
        mRemoteTrackerDatasource.track(trackingEvents, new SSAICallback<List<TrackingEvent>>() {
            @Override
            public void onSuccess(List<TrackingEvent> result) {
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof TrackingException) {
                    TrackingException trackingException = (TrackingException) error;
                    Log.e(TAG, "Error uris: " + trackingException.getFailedTrackingEvents(), trackingException);
                }
            }
        });
    }

    @Override
    public void onTrackingConfigChanged(final @NonNull TrackingConfig trackingConfig) {
        // Takes effect from the next tick, because each tick reads the flag.
        mTimedEventsEnabled = trackingConfig.isTimedTrackingEventsEnabled();
    }
}
