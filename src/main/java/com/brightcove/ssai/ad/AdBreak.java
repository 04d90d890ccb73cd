/*
 * Groups ads into a break spanning absolute start and end positions in ms. Static factories build
 * it and copy the given ads into a private deque. The slate factory wraps one SlateAd covering the
 * whole span, and isSlate treats the break as a slate when any ad has the SLATE category. Position
 * lookups scan the ads in deque order, so the order the caller supplies decides which ad wins when
 * two ranges touch.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.functional.Function2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

public class AdBreak {

    private long mStartPosition;

    private long mEndPosition;

    private String mId;

    @NonNull
    private Deque<Ad> mAds;

    /**
     * The id defaults to an empty string. The collection is copied into a new deque, so later
     * changes to the caller's collection don't reach the break.
     */
    public static AdBreak create(long startPosition, long endPosition, @NonNull final Collection<Ad> ads) {
        return new AdBreak("", startPosition, endPosition, new ArrayDeque<>(ads));
    }

    /**
     * Hands construction entirely to mapFunc, passing the input first and the offset second, and
     * lets any exception it throws propagate; AdBreakMapper is one such function.
     */
    public static <T> AdBreak create(Long adsOffset, @NonNull T input, @NonNull Function2<T, Long, AdBreak> mapFunc)
            throws Exception {
        return mapFunc.apply(input, adsOffset);
    }

    public static AdBreak create(@NonNull final String id,
                                 final long startPosition,
                                 final long endPosition,
                                 @NonNull final Collection<Ad> ads) {
        return new AdBreak(id, startPosition, endPosition, new ArrayDeque<>(ads));
    }

    public static AdBreak createSlate(long absoluteStartPositionMs, long absoluteEndPositionMs) {
        Ad slateAd = new SlateAd(absoluteStartPositionMs, absoluteEndPositionMs);
        Deque<Ad> slateDeque = new ArrayDeque<>();
        slateDeque.add(slateAd);
        return new AdBreak("", absoluteStartPositionMs, absoluteEndPositionMs, slateDeque);
    }

    private AdBreak(@NonNull final String id,
                    final long startPosition,
                    final long endPosition,
                    @NonNull final Deque<Ad> ads) {
        mId = id;
        mStartPosition = startPosition;
        mEndPosition = endPosition;
        mAds = ads;
    }

    public long getAbsoluteStartPosition() {
        return mStartPosition;
    }

    public long getAbsoluteEndPosition() {
        return mEndPosition;
    }

    /**
     * Example: a break from 15000 to 45000 has a duration of 30000 ms.
     */
    public long getDuration() {
        return mEndPosition - mStartPosition;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns a collection of {@link Ad}
     *
     * @return The collection of {@link Ad}
     */
    @NonNull
    public Collection<Ad> getAds() {
        // This is a read-only view over the live deque, not a snapshot.
        return Collections.unmodifiableCollection(mAds);
    }

    /**
     * Returns the {@link Ad} at the position {@code currentAbsolutePosition}. If no ad is
     * found at {@code currentAbsolutePosition} then returns null
     *
     * @param currentAbsolutePosition position in millis
     * @return {@link Ad} if found, null otherwise
     */
    @Nullable
    public Ad<?> getAdAt(long currentAbsolutePosition) {
        // Both bounds are inclusive and the loop doesn't stop at the first hit, so the last
        // matching ad is returned: with ads at 0–1000 and 1000–2000, position 1000 yields the
        // second ad.
        Ad currentAd = null;
        for (Ad ad : mAds) {
            if (currentAbsolutePosition >= ad.getAbsoluteStartPosition() && currentAbsolutePosition <= ad.getAbsoluteEndPosition()) {
                currentAd = ad;
            }
        }
        return currentAd;
    }


    public boolean isSlate() {
        boolean isSlate = false;
        // Stops at the first SLATE ad; a break with no ads is not a slate.
        for (Ad ad : getAds()) {
            if (ad.getCategory() == Ad.Category.SLATE) {
                isSlate = true;
                break;
            }
        }
        return isSlate;
    }

}
