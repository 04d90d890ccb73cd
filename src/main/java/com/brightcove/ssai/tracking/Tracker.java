/*
 * Pairs sending a list of tracking events with the timeline they come from; UiTimedTracker uses
 * both.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import com.brightcove.ssai.timeline.Timeline;

import java.util.List;

/**
 * Sends tracking events of the ads in a {@link Timeline}.
 */
public interface Tracker {

    void track(@NonNull List<TrackingEvent> trackingEvents);

    @NonNull
    Timeline getTimeline();
}
