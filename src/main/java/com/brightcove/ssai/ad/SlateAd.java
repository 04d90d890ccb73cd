/*
 * Ad covering a slate span, which is just an interval of the timeline with start and end
 * positions. It is always linear, reports the shared non-skippable offset, and has no companions,
 * tracking events or clicks. It returns empty strings for id, title and ad system. The raw ad,
 * creative and companion are empty Optionals rather than null, while both creative ids are null.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class SlateAd implements Ad {

    private final long mAbsoluteStartPosition;
    private final long mAbsoluteEndPosition;
    private final String mId;
    private final String mTitle;
    private final String adSystem;

    SlateAd(long absoluteStartPositionMs, long absoluteEndPositionMs) {
        // Rejects empty or reversed spans. (5000, 5000) and (8000, 5000) both throw, while (0,
        // 15000) is accepted.
        if (absoluteStartPositionMs >= absoluteEndPositionMs) {
            throw new IllegalArgumentException("The absolute start position cannot be greater or equal than the absolute end position");
        }
        mAbsoluteStartPosition = absoluteStartPositionMs;
        mAbsoluteEndPosition = absoluteEndPositionMs;
        mId = "";
        mTitle = "";
        adSystem = "";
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
        // End minus start; given the constructor check, a span of (0, 15000) gives 15000.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Override
    @NonNull
    public String getId() {
        return mId;
    }

    @Override
    @NonNull
    public String getTitle() {
        return mTitle;
    }

    @Override
    @NonNull
    public String getAdSystem() {
        return adSystem;
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public boolean hasCompanions() {
        return false;
    }

    @Override
    public long getSkipOffset() {
        // Uses the interface's non-skippable constant instead of a real offset.
        return AD_NON_SKIPPABLE_OFFSET_VALUE;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEvents(TrackingType trackingType) {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType,
                                                         @NonNull Type adType) {
        return Collections.emptyList();
    }

    @Override
    public int getCompanionCount() {
        return 0;
    }

    @Override
    @Nullable
    public CreativeClicks getCreativeClicks() {
        return null;
    }

    @NonNull
    @Override
    public Object getRawAd() {
        // Returns an empty Optional instead of null, so callers that check only for null get a
        // non-null object here.
        return Optional.empty();
    }

    @NonNull
    @Override
    public Object getRawCreative() {
        return Optional.empty();
    }

    @Nullable
    @Override
    public Object getRawCompanion() {
        return Optional.empty();
    }

    @NonNull
    @Override
    public Category getCategory() {
        // Always SLATE, the one value that marks this kind of Ad.
        return Category.SLATE;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getCreativeAdId() {
        return null;
    }
}
