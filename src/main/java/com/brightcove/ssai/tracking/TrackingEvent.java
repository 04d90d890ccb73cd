/*
 * Immutable value pairing a tracking URI with an offset and the raw tracking object of type T. The
 * factory without an offset stores INVALID_OFFSET, which marks the event as untimed. equals and
 * hashCode use all three fields, so two events that differ only in offset are distinct in sets and
 * maps.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.Objects;

/**
 * A tracking event
 */
public class TrackingEvent<T> {

    /**
     * Sentinel for untimed events; a timed event created with this exact offset cannot be told
     * apart from an untimed one.
     */
    public static final long INVALID_OFFSET = Long.MIN_VALUE;

    public static <T> TrackingEvent create(@NonNull URI uri, @NonNull T rawTracking) {
        return new TrackingEvent<>(uri, INVALID_OFFSET, rawTracking);
    }

    public static <T> TrackingEvent create(@NonNull URI uri, long offset, @NonNull T rawTracking) {
        return new TrackingEvent<>(uri, offset, rawTracking);
    }

    private TrackingEvent(URI uri, long offset, T rawTracking) {
        mUri = uri;
        mOffset = offset;
        mRawTracking = rawTracking;
    }

    /**
     * @return The tracking {@link URI}
     */
    @NonNull
    public URI getUri() {
        return mUri;
    }

    /**
     * @return if the tracking event was created for a timed event, this will return the offset
     * otherwise, it will return {@link TrackingEvent#INVALID_OFFSET}
     */
    public long getOffset() {
        return mOffset;
    }

    /**
     * @return the raw event in its original type
     */
    public T getRawEvent() {
        return mRawTracking;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mUri=" + mUri +
                ", mOffset=" + mOffset +
                ", mRawTracking=" + mRawTracking +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // TrackingEvent.
        if (o == null || getClass() != o.getClass()) return false;

        TrackingEvent<?> that = (TrackingEvent<?>) o;

        if (mOffset != that.mOffset) return false;
        if (!Objects.equals(mUri, that.mUri))
            return false;
        return Objects.equals(mRawTracking, that.mRawTracking);
    }

    @Override
    public int hashCode() {
        // Null-safe even though the factories are annotated as taking a non-null URI and raw
        // object.
        int result = mUri != null ? mUri.hashCode() : 0;
        // XORs the high and low 32-bit halves of the offset: 5000 gives 5000, and INVALID_OFFSET
        // gives Integer.MIN_VALUE.
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        result = 31 * result + (mRawTracking != null ? mRawTracking.hashCode() : 0);
        return result;
    }

    private final URI mUri;
    private final long mOffset;
    private final T mRawTracking;
}
