/*
 * Maps a seek between two absolute positions on a timeline to a non-null queue of ad pods to play.
 */
package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.Queue;

/**
 * Selects the {@link AdPod}s to play when a seek crosses them.
 */
public interface AdSelectionStrategy {

    @NonNull
    Queue<AdPod> selectAdPods(@NonNull Timeline timeline, long absoluteStartSeekPosition,
            long absoluteEndSeekPosition);
}
