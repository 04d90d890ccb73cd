package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

/**
 * When the user is seeking from content to content and {@code AdPod}(s) are skipped, this strategy creates an
 * {@code AdPod} structure where only the last {@code AdPod} found as a result of a seek is included.
 */
public class LastAdSeekStrategy implements AdSelectionStrategy {
    @Override
    @NonNull
    public Queue<AdPod> selectAdPods(@NonNull Timeline timeline, long absoluteStartSeekPosition,
            long absoluteEndSeekPosition) {
        // Pods are collected in the order the timeline lists them, so the last one is the last
        // such pod inside the seek range, whichever way the seek went.
        Deque<AdPod> foundAdPods =
                findSkippedAdPods(timeline, absoluteStartSeekPosition, absoluteEndSeekPosition);
        // An empty queue is returned when no pod was skipped, an end point is out of bounds, or
        // the seek started and ended at the same position.
        Deque<AdPod> filteredDeque = new ArrayDeque<>();
        if (!foundAdPods.isEmpty()) {
            // Only the last AdPod is returned.
            filteredDeque.add(foundAdPods.getLast());
        }
        return filteredDeque;
    }

    private Deque<AdPod> findSkippedAdPods(@NonNull Timeline timeline,
            long absoluteStartSeekPosition, long absoluteEndSeekPosition) {
        Deque<AdPod> adBlocks = new ArrayDeque<>();
        long totalLength = timeline.getTotalLength();
        // Check first if the ranges are outside the limits of the timeline
        boolean isWithinBounds = absoluteStartSeekPosition >= 0
                && absoluteStartSeekPosition <= totalLength && absoluteEndSeekPosition >= 0
                && absoluteEndSeekPosition <= totalLength;
        // Check if it was an actual seek or just a single tap
        boolean isActualSeek = absoluteStartSeekPosition != absoluteEndSeekPosition;
        // An out-of-range end point drops the whole seek rather than clamping it to the timeline.
        if (isWithinBounds && isActualSeek) {
            // Order the seek range so that backward seeks are handled as well
            long lowEnd = absoluteStartSeekPosition;
            long highEnd = absoluteEndSeekPosition;
            if (lowEnd > highEnd) {
                lowEnd = absoluteEndSeekPosition;
                highEnd = absoluteStartSeekPosition;
            }
            // Now iterate over the adPods and check for collisions
            for (AdPod adPod : timeline.getAdPods()) {
                long adAbsoluteOffset = adPod.getAbsoluteStartPosition();
                // Only the pod start is tested, with both range ends inclusive: a seek from 0 to
                // 10000 catches a pod starting at 10000, but not one that started before 0.
                if (adAbsoluteOffset >= lowEnd && adAbsoluteOffset <= highEnd) {
                    adBlocks.add(adPod);
                }
            }
        }
        return adBlocks;
    }
}
