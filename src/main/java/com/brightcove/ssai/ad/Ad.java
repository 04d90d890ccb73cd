package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * An ad placed on the absolute stream timeline in ms. T is the type of the raw parsed object the
 * ad was mapped from.
 */
public interface Ad<T> {
    /**
     * Sentinel returned by getSkipOffset when no skip button should be shown.
     */
    long AD_NON_SKIPPABLE_OFFSET_VALUE = -1;

    long getAbsoluteStartPosition();

    long getAbsoluteEndPosition();

    long getDuration();

    @NonNull
    String getId();

    @NonNull
    String getTitle();

    @NonNull
    String getAdSystem();

    boolean isLinear();

    boolean hasCompanions();

    /**
     * Returns the offset in ms at which the skip button for that ad must be displayed. Returns
     * {@link #AD_NON_SKIPPABLE_OFFSET_VALUE} if the ad is not skippable or the skip button must not be displayed
     *
     * @return skip offset in ms or {@link #AD_NON_SKIPPABLE_OFFSET_VALUE} if ad is not skippable
     */
    long getSkipOffset();

    @NonNull
    List<TrackingEvent> getTrackingEvents(TrackingType trackingType);

    @NonNull
    List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType,
                                                  @NonNull Type type);

    int getCompanionCount();

    @Nullable
    CreativeClicks getCreativeClicks();

    @NonNull
    T getRawAd();

    @NonNull
    T getRawCreative();

    @Nullable
    T getRawCompanion();

    /**
     * AdBreak.isSlate looks only for SLATE here, so an ad standing in for filler content has to
     * override this STANDARD default.
     */
    @NonNull
    default Category getCategory() {
        return Category.STANDARD;
    }

    String getCreativeId();

    String getCreativeAdId();

    enum TrackingType {
        UNSUPPORTED,
        IMPRESSION,
        ERROR
    }

    enum Type {
        LINEAR,
        COMPANION,
        UNSUPPORTED
    }

    enum Category {
        UNSUPPORTED,
        STANDARD,
        SLATE
    }
}
