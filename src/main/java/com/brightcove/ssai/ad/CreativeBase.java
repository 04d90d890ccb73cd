/*
 * Wraps one main creative and a list of companion creatives behind the Creative interface. Timing,
 * type, skip offset, clicks and raw value all come from the main creative. Companion tracking
 * events and the companion raw value come only from the first companion in the list, and are empty
 * or null when the list is empty. The constructor stores the given list itself rather than a copy.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link Creative}.
 */
class CreativeBase<T> implements Creative<T> {
    private final CreativeType<? extends T> mMainAd;
    private final List<CreativeType<? extends T>> mCompanionAds;

    CreativeBase(@NonNull CreativeType<? extends T> linearAd, @NonNull List<CreativeType<? extends T>> companionAds) {
        mMainAd = linearAd;
        mCompanionAds = companionAds;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mMainAd.getAbsoluteStartPosition();
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mMainAd.getAbsoluteEndPosition();
    }

    @Override
    public long getDuration() {
        return mMainAd.getDuration();
    }

    @Override
    public boolean isLinear() {
        // Only LINEAR counts as linear, so a COMPANION or UNSUPPORTED main creative returns false.
        return mMainAd.getType().equals(Ad.Type.LINEAR);
    }

    @Override
    public boolean hasCompanions() {
        return !mCompanionAds.isEmpty();
    }

    @NonNull
    @Override
    public List<TrackingEvent> getLinearTrackingEventsForType(@NonNull TrackingType creativeTrackingType) {
        return mMainAd.getTrackingEventsForType(creativeTrackingType);
    }

    @NonNull
    @Override
    public List<TrackingEvent> getCompanionTrackingEventsForType(@NonNull TrackingType trackingType) {
        // Always asks for companion index 0. With three companions only the first one's events are
        // returned, and with none the list is empty.
        return getCompanionTrackingEventsForType(0, trackingType);
    }

    @Override
    public int getCompanionCount() {
        return mCompanionAds.size();
    }

    @Override
    public Ad.Type getType() {
        return mMainAd.getType();
    }

    @Override
    public long getSkipOffset() {
        return mMainAd.getSkipOffset();
    }

    @Override
    @Nullable
    public CreativeClicks getMainCreativeClicks() {
        return mMainAd.getCreativeClicks();
    }

    @NonNull
    @Override
    public T getMainCreativeRawValue() {
        return mMainAd.getRawValue();
    }

    @Nullable
    @Override
    public T getCompanionRawValue() {
        // The hasCompanions guard keeps get(0) from throwing on an empty list.
        if (hasCompanions()) {
            return mCompanionAds.get(0).getRawValue();
        }
        return null;
    }

    /**
     * Gets companion tracking events for a given type and a given companion.
     */
    @NonNull
    private List<TrackingEvent> getCompanionTrackingEventsForType(int adPosition, @NonNull TrackingType trackingType) {
        // Scans for the matching index. An index outside 0..size-1, or an empty list, falls
        // through to an immutable empty list.
        for (int position = 0; position < mCompanionAds.size(); position++) {
            if (position == adPosition) {
                CreativeType<?> creativeType = mCompanionAds.get(position);
                return creativeType.getTrackingEventsForType(trackingType);
            }
        }
        return Collections.emptyList();
    }
}
