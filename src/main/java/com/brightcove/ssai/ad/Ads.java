/*
 * Factory and validity check for Ad instances: create wraps its parts into a BaseAd, while invalid
 * returns one shared InvalidAd that marks ads the mappers reject. isValid compares by identity
 * against that shared instance, so only the object from invalid() counts as invalid. Callers such
 * as AdBreakMapper check it before reading positions, because the invalid ad throws from its
 * timing, id and raw accessors.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

public class Ads {

    /**
     * A single instance, so that isValid can rely on reference equality.
     */
    private static final Ad INVALID_AD = new InvalidAd();

    private Ads() {
        // Prevent instantiation of this class
    }

    /**
     * The creative supplies every position, the duration and the skip offset of the returned ad.
     */
    public static <T, T2> Ad create(
            @NonNull final String id,
            @NonNull final String title,
            @NonNull final String adSystem,
            @NonNull final Creative<? extends T2> creative,
            @NonNull final Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap,
            @NonNull final T rawAd, String creativeId, String creativeAdId) {
        return new BaseAd<>(id, title, adSystem, creative, trackingMultimap, rawAd, creativeId, creativeAdId);
    }

    public static Ad invalid() {
        return INVALID_AD;
    }

    public static boolean isValid(Ad ad) {
        return ad != INVALID_AD;
    }

    /**
     * A placeholder that reports itself as non-linear, without companions, non-skippable, with
     * empty tracking lists and the UNSUPPORTED category. It throws UnsupportedOperationException
     * for positions, duration, id, title, ad system, raw ad and raw creative.
     */
    private static final class InvalidAd implements Ad {

        @Override
        public long getAbsoluteStartPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getAbsoluteEndPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getDuration() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public String getId() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public String getTitle() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public String getAdSystem() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isLinear() {
            return false;
        }

        @Override
        public boolean hasCompanions() {
            return false;
        }

        @Override
        public long getSkipOffset() {
            return Ad.AD_NON_SKIPPABLE_OFFSET_VALUE;
        }

        @NonNull
        @Override
        public List<TrackingEvent> getTrackingEvents(TrackingType trackingType) {
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType,
                                                             @NonNull Type type) {
            return Collections.emptyList();
        }

        @Override
        public int getCompanionCount() {
            return 0;
        }

        @Nullable
        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @NonNull
        @Override
        public Object getRawAd() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public Object getRawCreative() {
            throw new UnsupportedOperationException();
        }

        @Nullable
        @Override
        public Object getRawCompanion() {
            return null;
        }

        @NonNull
        @Override
        public Category getCategory() {
            return Category.UNSUPPORTED;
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

}
