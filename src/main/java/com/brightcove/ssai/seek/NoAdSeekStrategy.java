package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * When the user is seeking from content to content and {@code AdPod}(s) are skipped, this strategy doesn't create
 * an {@code AdPod} structure.
 */
public class NoAdSeekStrategy implements AdSelectionStrategy {
    @Override
    @NonNull
    public Queue<AdPod> selectAdPods(@NonNull Timeline timeline, long absoluteStartSeekPosition,
            long absoluteEndSeekPosition) {
        // A new empty queue is returned on every call, so each caller gets its own queue and ads
        // are never replayed.
        return new ArrayDeque<>();
    }
}
