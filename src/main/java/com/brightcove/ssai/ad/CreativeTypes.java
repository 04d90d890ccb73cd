/*
 * Static factories that build BaseCreativeType instances for the two mapped kinds. Both pass the
 * timing, skip offset, tracking multimap, clicks and raw parsed object through unchanged. They
 * differ only in the Ad.Type tag and in the URI slot, which is null for a linear and supplied by
 * the caller for a companion.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;

/**
 * Factory methods for specific {@link CreativeType}s.
 */
class CreativeTypes {

    /**
     * Private so that the class is used only through its static methods.
     */
    private CreativeTypes() {
    }

    /**
     * The type parameter only ties the raw object's type at the call. The returned CreativeType is
     * raw, so callers lose that type.
     */
    static <T> CreativeType createLinear(long absoluteStartPosition,
                                         long absoluteEndPosition,
                                         long skipOffset,
                                         @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                                         @Nullable CreativeClicks creativeClicks,
                                         @NonNull T rawLinear) {
        return new BaseCreativeType<>(Ad.Type.LINEAR,
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                null,
                trackingMultimap,
                creativeClicks,
                rawLinear);
    }

    /**
     * CreativeMapper passes the companion's static resource as the URI here.
     */
    static <T> CreativeType createCompanion(long absoluteStartPosition,
                                            long absoluteEndPosition,
                                            long skipOffset,
                                            @NonNull URI uri,
                                            @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                                            @Nullable CreativeClicks creativeClicks,
                                            @NonNull T rawCompanion) {
        return new BaseCreativeType<>(Ad.Type.COMPANION,
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                uri,
                trackingMultimap,
                creativeClicks,
                rawCompanion);
    }
}
