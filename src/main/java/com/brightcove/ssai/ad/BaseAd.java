/*
 * Implements Ad by combining ad-level metadata with one Creative that owns everything tied to time
 * and media. Positions, duration, skip offset, companions, clicks and raw creative values are all
 * delegated to the creative. Ad-level impression and error tracking come from the multimap that
 * AdMapper builds. When AdMapper creates it, the raw ad is the parsed VAST ad it was mapped from.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class BaseAd<T> implements Ad<T> {

    private static final String TAG = BaseAd.class.getSimpleName();

    private final String mId;

    private final String mTitle;

    private final String adSystem;

    private final String creativeId;
    private final String creativeAdId;

    /**
     * The single source of all timing; the ad holds no positions of its own.
     */
    private final Creative<? extends T> mCreative;

    /**
     * Keyed by the ad-level tracking type (IMPRESSION or ERROR), separate from the creative's own
     * tracking types.
     */
    private final Multimap<Ad.TrackingType, TrackingEvent> mTrackingMultimap;

    private final T mRawAd;

    BaseAd(@NonNull final String id,
           @NonNull final String title,
           @NonNull final String adSystem,
           @NonNull final Creative<? extends T> linearCreative,
           @NonNull final Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap,
           @NonNull final T rawAd, String creativeId, String creativeAdId) {
        mId = id;
        mTitle = title;
        this.adSystem = adSystem;
        this.creativeId = creativeId;
        this.creativeAdId = creativeAdId;
        mCreative = linearCreative;
        mTrackingMultimap = trackingMultimap;
        mRawAd = rawAd;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mCreative.getAbsoluteStartPosition();
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mCreative.getAbsoluteEndPosition();
    }

    @Override
    public long getDuration() {
        return mCreative.getDuration();
    }

    @Override
    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    @Override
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
        return mCreative.isLinear();
    }

    @Override
    public boolean hasCompanions() {
        return mCreative.hasCompanions();
    }

    @Override
    public long getSkipOffset() {
        return mCreative.getSkipOffset();
    }

    @Override
    @NonNull
    public List<TrackingEvent> getTrackingEvents(Ad.TrackingType trackingType) {
        // Looks the type up in the multimap filled by AdMapper; the IMPRESSION list holds one
        // event per impression that has a URI.
        return mTrackingMultimap.get(trackingType);
    }

    @Override
    @NonNull
    public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType,
                                                         @NonNull Ad.Type type) {
        // Routes to the creative's linear or companion tracking; an UNSUPPORTED type logs an error
        // and yields an empty list.
        switch (type) {
            case LINEAR:
                return mCreative.getLinearTrackingEventsForType(trackingType);
            case COMPANION:
                return mCreative.getCompanionTrackingEventsForType(trackingType);
            default:
                Log.e(TAG, "Type not supported: " + type);
                return Collections.emptyList();
        }
    }

    @Override
    public int getCompanionCount() {
        return mCreative.getCompanionCount();
    }

    @Nullable
    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreative.getMainCreativeClicks();
    }

    @NonNull
    @Override
    public T getRawAd() {
        return mRawAd;
    }

    @NonNull
    @Override
    public T getRawCreative() {
        return mCreative.getMainCreativeRawValue();
    }

    @Nullable
    @Override
    public T getRawCompanion() {
        return mCreative.getCompanionRawValue();
    }

    @NonNull
    @Override
    public Category getCategory() {
        // Always STANDARD; AdBreak.isSlate detects slate breaks through SlateAd instead.
        return Category.STANDARD;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the title, so logs show the ad by its name.
        return mTitle;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getCreativeAdId() {
        return creativeAdId;
    }

}
