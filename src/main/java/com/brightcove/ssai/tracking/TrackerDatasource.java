/*
 * Like Tracker.track, but the outcome for the events comes back through the SSAICallback rather
 * than as a return value.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.source.SSAICallback;

import java.util.List;

/**
 * A datasource that delivers tracking events and reports the result through the callback.
 */
public interface TrackerDatasource {

    void track(@NonNull List<TrackingEvent> trackingEvents, @NonNull SSAICallback<List<TrackingEvent>> ssaiCallback);
}
