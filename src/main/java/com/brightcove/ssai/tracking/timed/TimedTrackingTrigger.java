/*
 * A rule asked with the timeline and the previous and current absolute playhead positions. It
 * returns a non-null list, possibly empty, of the tracking events falling in that move.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * A rule that finds the tracking events to fire when the playhead moves between two absolute
 * positions.
 */
public interface TimedTrackingTrigger {

    @NonNull
    List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                  long previousPlayheadPosition,
                                                  long currentPlayheadPosition);
}
