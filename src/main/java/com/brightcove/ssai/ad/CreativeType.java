/*
 * Contract for one mapped creative, linear or companion: its absolute timing, tracking events,
 * optional URI and clicks, and the parsed object it came from. UNSUPPORTED is a shared sentinel
 * used when no linear creative exists, and callers compare against it by identity.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Abstraction of a creative. This is mapped to SSAI concepts from
 * the VAST creative representation.
 */
interface CreativeType<T> {

    @NonNull
    Ad.Type getType();

    long getAbsoluteStartPosition();

    long getAbsoluteEndPosition();

    long getDuration();

    long getSkipOffset();

    @NonNull
    List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType trackingType);

    @Nullable
    URI getUri();

    @Nullable
    CreativeClicks getCreativeClicks();

    T getRawValue();

    /**
     * Every numeric getter returns -1, lists are empty, and the URI, clicks and raw value are
     * null, so code reading the sentinel sees no timing and no events.
     */
    CreativeType UNSUPPORTED = new CreativeType() {

        @NonNull
        @Override
        public Ad.Type getType() {
            return Ad.Type.UNSUPPORTED;
        }

        @Override
        public long getAbsoluteStartPosition() {
            return -1L;
        }

        @Override
        public long getAbsoluteEndPosition() {
            return -1L;
        }

        @Override
        public long getDuration() {
            // Reported directly as -1 rather than computed from the -1 positions.
            return -1L;
        }

        @Override
        public long getSkipOffset() {
            return -1L;
        }

        @NonNull
        @Override
        public List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType creativeTrackingType) {
            return Collections.emptyList();
        }

        @Nullable
        @Override
        public URI getUri() {
            return null;
        }

        @Nullable
        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @Override
        public Object getRawValue() {
            return null;
        }
    };
}
