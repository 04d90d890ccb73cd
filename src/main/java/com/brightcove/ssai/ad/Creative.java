package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Groups all the information related to the primary SSAI entity - Linear
 * and the secondary one - Companion ad.
 */
interface Creative<T> {
    Ad.Type getType();

    long getSkipOffset();

    long getAbsoluteStartPosition();

    long getAbsoluteEndPosition();

    long getDuration();

    boolean isLinear();

    boolean hasCompanions();

    @NonNull
    List<TrackingEvent> getLinearTrackingEventsForType(@NonNull TrackingType trackingType);

    /**
     * Companion events for the given tracking type; an empty list, never null, when nothing
     * matches.
     */
    @NonNull
    List<TrackingEvent> getCompanionTrackingEventsForType(@NonNull TrackingType trackingType);

    int getCompanionCount();

    @Nullable
    CreativeClicks getMainCreativeClicks();

    @NonNull
    T getMainCreativeRawValue();

    /**
     * Null when there is no companion, unlike the main creative's raw value, which is never null.
     */
    @Nullable
    T getCompanionRawValue();
}
