package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * The first break's start and the last break's end define the pod bounds, so breaks must be added
 * in time order.
 */
public class AdPod {

    /**
     * {@link Deque} to hold all the {@link AdBreak} for the pod
     */
    private final Deque<AdBreak> mAdBreakList;

    /**
     * Position relative to the video specified in the manifest
     */
    private long mRelativeStartPosition;

    public static AdPod empty() {
        // A relative start of -1 marks the empty pod. The absolute start, end and duration also
        // return -1 while there are no breaks.
        return new AdPod(-1, new ArrayDeque<>());
    }

    /**
     * Returns true is the {@code AdPod} is empty or 
     * false if the {@code AdPod} contains any ad breaks 
     *
     * @return {@code true}, if the {@code AdPod} is empty, 
     *  otherwise {@code false}
     */
    public boolean isEmpty() {
        return mAdBreakList.isEmpty();
    }

    private AdPod(long relativeStartPosition, Deque<AdBreak> adBreaks) {
        mRelativeStartPosition = relativeStartPosition;
        mAdBreakList = adBreaks;
    }

    public static AdPod create(long relativeStartPosition) {
        return new AdPod(relativeStartPosition, new ArrayDeque<>());
    }

    public static AdPod create(long relativeStartPosition, @NonNull Deque<AdBreak> adBreaks) {
        // The deque is copied, so the caller's later changes do not affect the pod.
        return new AdPod(relativeStartPosition, new ArrayDeque<>(adBreaks));
    }

    public Collection<AdBreak> getAdBreakList() {
        return Collections.unmodifiableCollection(mAdBreakList);
    }

    public void addAdBreak(AdBreak adBreak) {
        // Appended at the tail. getAbsoluteEndPosition reads the tail, so a break added out of
        // order gives wrong bounds.
        mAdBreakList.addLast(adBreak);
    }

    public long getRelativeStartPosition() {
        return mRelativeStartPosition;
    }

    /**
     * Returns the position of the first pod offset in ms
     *
     * @return first ad break start position in ms
     */
    public long getAbsoluteStartPosition() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    /**
     * Returns the position of the last pod offset in ms
     *
     * @return last ad break end position in ms
     */
    public long getAbsoluteEndPosition() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition();
    }

    /**
     * Return the duration in ms of the pod
     *
     * @return difference in ms between last ad break end position and first ad break start position or -1 if no pod
     */
    public long getDuration() {
        long duration = -1;
        if (!mAdBreakList.isEmpty()) {
            // For example, a first break starting at 60000 and a last break ending at 95000 give
            // 35000. Any gaps between breaks are included.
            duration = mAdBreakList.peekLast().getAbsoluteEndPosition() - mAdBreakList.peekFirst().getAbsoluteStartPosition();
        }
        return duration;
    }

    /**
     * Returns the {@link AdBreak} found at the position {@code absoluteCurrentPosition}. If no ad break is
     * found at {@code absoluteCurrentPosition} then returns null
     *
     * @param absoluteCurrentPosition position in millis
     * @return {@link AdBreak} if found, null otherwise
     */
    @Nullable
    public AdBreak getAdBreakAt(long absoluteCurrentPosition) {
        // Bounds are inclusive and the last matching break wins when two breaks touch.
        AdBreak adBreakResult = null;
        for (AdBreak adBreak : mAdBreakList) {
            if (absoluteCurrentPosition >= adBreak.getAbsoluteStartPosition() && absoluteCurrentPosition <= adBreak.getAbsoluteEndPosition()) {
                adBreakResult = adBreak;
            }
        }
        return adBreakResult;
    }

    @Nullable
    public Ad<?> getAdAt(long absolutePosition) {
        // Returns null when no break covers the position, or when the covering break has no ad
        // there.
        AdBreak adBreak = getAdBreakAt(absolutePosition);
        if (adBreak != null) {
            return adBreak.getAdAt(absolutePosition);
        }
        return null;
    }

}
