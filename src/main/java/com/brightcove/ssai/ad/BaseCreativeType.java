/*
 * An immutable value holder for one creative part, linear or companion as reported by getType. It
 * holds the absolute span, skip offset, optional media URI and click data, tracking events and the
 * raw parsed value. Every field is set once in the constructor and returned unchanged; only the
 * duration is derived, from the span.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class BaseCreativeType<T> implements CreativeType<T> {

    private final Ad.Type mAdType;
    private final long mAbsoluteStartPosition;
    private final long mAbsoluteEndPosition;
    /**
     * Stored as given; in Ad, AD_NON_SKIPPABLE_OFFSET_VALUE (-1) means that no skip button is
     * shown.
     */
    private final long mSkipOffset;
    private final CreativeClicks mCreativeClicks;
    private final URI mUri;
    /**
     * Keyed by the creative tracking type com.brightcove.ssai.ad.TrackingType, not by
     * Ad.TrackingType.
     */
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    private final T mRawValue;

    BaseCreativeType(@NonNull final Ad.Type adType,
                     long absoluteStartPosition,
                     long absoluteEndPosition,
                     long skipOffset,
                     @Nullable final URI uri,
                     @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                     @Nullable CreativeClicks creativeClicks,
                     @NonNull T rawValue) {
        mAdType = adType;
        mAbsoluteStartPosition = absoluteStartPosition;
        mAbsoluteEndPosition = absoluteEndPosition;
        mSkipOffset = skipOffset;
        mUri = uri;
        mTrackingMultimap = trackingMultimap;
        mCreativeClicks = creativeClicks;
        mRawValue = rawValue;
    }

    @NonNull
    @Override
    public Ad.Type getType() {
        return mAdType;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getDuration() {
        // Example: a creative starting at 15000 and ending at 25000 lasts 10000 ms.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Nullable
    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreativeClicks;
    }

    @Override
    public T getRawValue() {
        return mRawValue;
    }

    @Override
    public long getSkipOffset() {
        return mSkipOffset;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType creativeTrackingType) {
        return mTrackingMultimap.get(creativeTrackingType);
    }

    @Nullable
    @Override
    public URI getUri() {
        return mUri;
    }

}
