package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

/**
 * A block in a timeline, a block can be either of {@link AdBlock} or {@link ContentBlock}
 * * Dynamic TimelineBlock: a block whose values can be updated after creation.
 */
public interface TimelineBlock {

  /**
   * @return duration of this block in milliseconds
   */
  long getDuration();

  /**
   * @return offset of this block in the stream in milliseconds
   */
  long getAbsoluteOffset();

  /**
   * @return offset of this block in the timeline in milliseconds
   */
  long getRelativeOffset();

  /**
   * @return true if block is ad, false otherwise
   */
  boolean isAd();

  /**
   * @return the {@link AdPod} associated with this block
   */
  @NonNull
  AdPod getAdPod();

  /**
   * @return true if the values of this block are updatable, false otherwise
   */
  default boolean isDynamic() {
    // Blocks are fixed unless an implementation overrides this. The default update methods below
    // also ignore their arguments.
    return false;
  }

  /**
   * Updates duration of this block. Calls to this method only take effect when
   * {@link TimelineBlock#isDynamic()} returns true.
   *
   * @param duration duration of this block in milliseconds
   */
  default void updateDuration(long duration) {

  }

  /**
   * Updates absolute offset of this block. Calls to this method only take effect when
   * {@link TimelineBlock#isDynamic()} returns true.
   *
   * @param absoluteOffset absolute offset of this block in milliseconds
   */
  default void updateAbsoluteOffset(long absoluteOffset) {

  }

  /**
   * Updates relative offset of this block. Calls to this method only take effect when
   * {@link TimelineBlock#isDynamic()} returns true.
   *
   * @param relativeOffset relative offset of this block in milliseconds
   */
  default void updateRelativeOffset(long relativeOffset) {

  }

  /**
   * This replaces the pod on dynamic blocks, while the default ignores the call. AdBlock overrides
   * it, and ContentBlock keeps this no-op.
   */
  default void updateAdPod(@NonNull AdPod adPod) {
  }

}
