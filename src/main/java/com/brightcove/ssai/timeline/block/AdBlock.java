/*
 * Wraps an AdPod as an ad block in a timeline, taking its duration and both offsets from the pod
 * on every call instead of storing them. The pod is the only thing that can change after
 * construction, and only when the block was built as dynamic. The timing setters inherited from
 * TimelineBlock are left as no-ops, so on a dynamic ad block the timing changes only by swapping
 * in a new pod.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;

public class AdBlock implements TimelineBlock {

    /**
     * Not final because updateAdPod may replace it on a dynamic block.
     */
    @NonNull
    private AdPod mAdPod;

    /**
     * Fixed at construction; decides whether updateAdPod has any effect.
     */
    private final boolean mIsDynamic;

    public AdBlock(@NonNull AdPod adPod) {
        // Defaults to non-dynamic, so later updateAdPod calls are ignored.
        this(adPod, false);
    }

    public AdBlock(@NonNull AdPod adPod, boolean isDynamic) {
        mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        mIsDynamic = isDynamic;
    }


    @Override
    public long getDuration() {
        // Each getter reads the current pod, so a pod swapped in by updateAdPod changes the
        // duration and offsets at once.
        return mAdPod.getDuration();
    }

    @Override
    public long getAbsoluteOffset() {
        return mAdPod.getAbsoluteStartPosition();
    }

    @Override
    public long getRelativeOffset() {
        return mAdPod.getRelativeStartPosition();
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    @NonNull
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public void updateAdPod(@NonNull AdPod adPod) {
        // A non-dynamic block ignores the call and keeps its original pod.
        if (mIsDynamic) {
            mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        }
    }

    @Override
    public String toString() {
        // Timing values come through the getters, so the printed numbers reflect whichever pod is
        // current.
        return "AdBlock{" +
                "mAdPod=" + mAdPod +
                ", mDurationMs=" + getDuration() +
                ", mAbsoluteOffsetMs=" + getAbsoluteOffset() +
                ", mRelativeOffsetMs=" + getRelativeOffset() +
                ", mIsDynamic=" + isDynamic() +
                ", isAd=" + isAd() +
                '}';
    }
}
