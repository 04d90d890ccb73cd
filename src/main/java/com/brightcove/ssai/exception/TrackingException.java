/*
 * Exception that carries the tracking events whose requests failed. Equality and hash code depend
 * only on that list, so two instances with equal lists compare equal whatever their message or
 * stack trace.
 */
package com.brightcove.ssai.exception;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;
import java.util.Objects;

public class TrackingException extends Exception {

    private final List<TrackingEvent> failedUris;

    public TrackingException(List<TrackingEvent> failedUris) {
        this.failedUris = failedUris;
    }

    public List<TrackingEvent> getFailedTrackingEvents() {
        return failedUris;
    }

    /**
     * False both when the list is null and when it is empty.
     */
    public boolean hasFailedUris() {
        return null != failedUris && !failedUris.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrackingException that = (TrackingException) o;
        return Objects.equals(failedUris, that.failedUris);
    }

    @Override
    public int hashCode() {
        return failedUris != null ? failedUris.hashCode() : 0;
    }
}
