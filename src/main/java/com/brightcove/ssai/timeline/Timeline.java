package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.List;

/**
 * A Timeline implementation should provide a way to model how content and ad breaks should be streamed.
 */
public interface Timeline {

    /**
     * This is a divisor from microseconds to milliseconds. Integer division truncates, so 1500999
     * us becomes 1500 ms.
     */
    long MILLISECONDS_IN_MICROS = 1000;

    /**
     * TimelineFactory builds a DynamicTimeline only for DYNAMIC. Every other case builds a
     * StaticTimeline.
     */
    enum Type {
        /**
         * IAB Type1
         * A single streaming device combines ad and media elements into a single content stream. The entire timeline
         * is known at the start of the content at playback (content and ad duration is fixed at pre-processing
         * time).
         */
        STATIC,

        /**
         * IAB Type 2 - 4
         * Stitching of ad elements into the content stream may be performed by other components (dynamic ad
         * insertion). Content duration is known at outset of playback, however ad stitching is done at run time
         * so the ad break duration (not including pre-roll) is not known at the start of the content timeline.
         */
        DYNAMIC
    }

    /**
     * Return the timeline type.
     *
     * @return the {@link Type} of this timeline.
     */
    Type getType();

    /**
     * Return the content length.
     *
     * @return the content lenght in milliseconds.
     */
    long getContentLength();

    /**
     * Return the payload length of the underneath video.
     *
     * @return the payload lenght in milliseconds.
     */
    long getTotalLength();

    /**
     * Returns the playhead position related only to the content portion of the timeline.
     *
     * @param playheadPositionMs the position considering a timeline that contains the content and ad breaks
     *
     * @return the playhead position related to the content only (excluding ad breaks).
     */
    long getContentPlayheadPosition(long playheadPositionMs);

    /**
     * Returns the playhead position related only to the content portion of the timeline.
     *
     * @param playheadPositionMs the position considering a timeline that contains the content and ad breaks
     *
     * @return the playhead position related to the content only (excluding ad breaks).
     */
    long getRelativePlayheadPosition(long playheadPositionMs);

    /**
     * Returns the playhead position related to the absolute position (the content + ads) of the timeline.
     *
     * @param playheadPositionMs the position considering a timeline that contains no ads (content only)
     *
     * @return the playhead position related to the content plus ads.
     */
    long getAbsolutePlayheadPosition(long playheadPositionMs);

    /**
     * @param playheadPositionMs
     * @return the AdPod at the given playhead position, or null if there is none.
     */
    @Nullable
    AdPod getAdPodAt(long playheadPositionMs);

    /**
     * @return List of AdPod instances loaded at creation time.
     */
    List<AdPod> getAdPods();

    /**
     * Validates if ads are being played at the given absolute playhead position.
     *
     * @param playheadMs Timeline position.
     *
     * @return boolean indicating if ads are being played.
     */
    boolean isPlayingAd(long playheadMs);

    /**
     * Returns the positions where markers should be placed on the media panel UI (seek bar).
     * @return list with marker positions.
     */
    @NonNull
    List<Long> getAdMarkerPositions();

    /**
     * Returns the timeline block at the given absolute position.
     *
     * @param currentAbsolutePositionMs
     * @return the {@link TimelineBlock} at the given position, or null if there is none.
     */
    @Nullable
    TimelineBlock getTimelineBlockAt(long currentAbsolutePositionMs);

    /**
     * Updates the playable window to the given playhead range.
     * @param minimumPlayheadPosition lower bound of the playable window.
     * @param maximumPlayheadPosition upper bound of the playable window.
     */
    default void updatePlayableWindow(
            long minimumPlayheadPosition,
            long maximumPlayheadPosition) {
        // no-op by default
    }

    /**
     * Notify or update an existing ad pod.
     * @param adPod AdPod to include on the timeline.
     */
    default void notifyTimedAdPodFound(AdPod adPod) {
        // no-op by default
    }

    /**
     * Clear state.
     */
    default void reset() {
        // no-op by default
    }
}
