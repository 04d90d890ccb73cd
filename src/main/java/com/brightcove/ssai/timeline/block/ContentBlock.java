/*
 * Holds a non-ad timeline block whose duration and absolute and relative offsets, in milliseconds,
 * are stored directly rather than derived from a pod. Blocks come only from the static factories:
 * create builds a fixed block with the given timing and either a supplied AdPod or one from
 * AdPod.create(-1L), while createDynamicBlock starts every value at zero and marks the block
 * dynamic. Only a dynamic block accepts later updateDuration, updateAbsoluteOffset and
 * updateRelativeOffset calls; on any other block they change nothing. The attached pod is never
 * replaced, dynamic or not.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

public class ContentBlock implements TimelineBlock {

  public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs) {
    // Non-dynamic, so this timing stays as given for the block's whole life.
    return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, AdPod.create(-1L), false);
  }

  /**
   * Same as above, but the caller chooses which pod the block reports through getAdPod.
   */
  public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs,
                                    @NonNull AdPod adPod) {
    return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, adPod, false);
  }

  public static ContentBlock createDynamicBlock() {
    // Zero timing is only a starting point; the update methods fill in the real values later,
    // which works because the block is created dynamic.
    return new ContentBlock(0, 0, 0, AdPod.create(-1L), true);
  }

  /**
   * Private so that only the factories decide whether a block is dynamic.
   */
  private ContentBlock(long durationMs, long absoluteOffsetMs, long relativeOffsetMs, @NonNull AdPod adPod, boolean isDynamic) {
    this.mDurationMs = durationMs;
    this.mAbsoluteOffsetMs = absoluteOffsetMs;
    this.mRelativeOffsetMs = relativeOffsetMs;
    this.mIsDynamic = isDynamic;
    this.mAdPod = adPod;
  }

  @Override
  public boolean isAd() {
    return false;
  }

  @NonNull
  @Override
  public AdPod getAdPod() {
    return mAdPod;
  }
  
  @Override
  public long getDuration() {
    return mDurationMs;
  }

  @Override
  public long getAbsoluteOffset() {
    return mAbsoluteOffsetMs;
  }

  @Override
  public long getRelativeOffset() {
    return mRelativeOffsetMs;
  }

  @Override
  public boolean isDynamic() {
    return mIsDynamic;
  }

  @Override
  public void updateDuration(long duration) {
    // On a non-dynamic block the update is dropped without notice; the same guard applies to both
    // offset setters.
    if (mIsDynamic) {
      mDurationMs = duration;
    }
  }

  @Override
  public void updateAbsoluteOffset(long absoluteOffset) {
    if (mIsDynamic) {
      mAbsoluteOffsetMs = absoluteOffset;
    }
  }

  @Override
  public void updateRelativeOffset(long relativeOffset) {
    if (mIsDynamic) {
      mRelativeOffsetMs = relativeOffset;
    }
  }

  @Override
  public void updateAdPod(@NonNull AdPod adPod) {
    // Goes to the interface default, whose body is empty, so a content block keeps its pod even
    // when dynamic.
    TimelineBlock.super.updateAdPod(adPod);
  }

  @Override
  public String toString() {
    return "ContentBlock{" +
        "mAdPod=" + mAdPod +
        ", mDurationMs=" + mDurationMs +
        ", mAbsoluteOffsetMs=" + mAbsoluteOffsetMs +
        ", mRelativeOffsetMs=" + mRelativeOffsetMs +
        ", mIsDynamic=" + mIsDynamic +
        ", isAd=" + isAd() +
        '}';
  }

  /**
   * Assigned only in the constructor.
   */
  private AdPod mAdPod;
  /**
   * The three timing fields are not final because a dynamic block overwrites them.
   */
  private long mDurationMs;
  private long mAbsoluteOffsetMs;
  private long mRelativeOffsetMs;

  private boolean mIsDynamic;
}
