/*
 * Builds an AdPod from a parsed VMAP document and a playhead position, placing it on the live
 * timeline. apply first works out where the pod began: it subtracts the ad time already played,
 * taken from the SSAI timing data, and snaps the result to an existing timeline pod whose start
 * lies within 500 ms. From that start it lays each VMAP ad break back to back. When the timing
 * data reports a longer break than the mapped ads cover, it appends a slate break to fill the gap.
 * The Timeline supplies the existing pods, the content length and the conversion to a content
 * playhead position.
 */
package com.brightcove.ssai.live;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.Player;
import com.brightcove.iabparser.ssai.TimingData;
import com.brightcove.iabparser.vmap.AdBreak;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

class TimedAdPodMapper implements Function2<VMAP, Long, AdPod> {

    private static final String TAG = TimedAdPodMapper.class.getSimpleName();
    /**
     * A computed start and an existing pod's absolute start count as the same pod only when they
     * differ by strictly less than this, so a gap of exactly 500 ms does not match.
     */
    private static final int START_POSITION_TOLERANCE_MS = 500;

    private final Timeline mTimeline;

    TimedAdPodMapper(@NonNull Timeline timeline) {
        mTimeline = timeline;
    }

    @Override
    @NonNull
    public AdPod apply(@NonNull VMAP vmap, @NonNull Long playheadPositionMs) throws Exception {
        // A negative playhead returns this empty pod instead of throwing.
        AdPod adPod = AdPod.empty();
        if (playheadPositionMs < 0) {
            Log.w(TAG, "The playhead position cannot be negative");
        } else {
            Extensions extensions = vmap.getExtensions();
            Player player = extensions.getPlayer();
            TimingData timingData = player.getTimingData();
            // Example: playhead 70000, break duration 30000, remaining 20000 gives 10000 of
            // progress and a start of 60000; if a timeline pod starts at 60300, the start becomes
            // 60300.
            long adPodStartPosition = calculateAdBreakStartPosition(playheadPositionMs, timingData);

            // The pod's own start is stored in content time, while its breaks below use absolute
            // positions.
            adPod = AdPod.create(mTimeline.getContentPlayheadPosition(adPodStartPosition));

            long adBreakOffset = 0;
            for (AdBreak vmapAdBreak : vmap.getAdBreakList()) {
                TimedAdBreakMapper adBreakMapper = new TimedAdBreakMapper(mTimeline.getContentLength());

                // Breaks follow one another: from a start of 60000, breaks of 15000 and 10000 ms
                // start at 60000 and 75000.
                long adBreakStartPosition = adPodStartPosition + adBreakOffset;
                com.brightcove.ssai.ad.AdBreak ssaiAdBreak =
                        com.brightcove.ssai.ad.AdBreak.create(adBreakStartPosition, vmapAdBreak, adBreakMapper);

                adPod.addAdBreak(ssaiAdBreak);
                adBreakOffset += ssaiAdBreak.getDuration();
            }

            // Example: a reported duration of 30000 against 25000 of mapped ads adds a 5000 ms
            // slate; without timing data no slate is added.
            if (timingData != null && timingData.getAdBreakDurationMs() > adPod.getDuration()) {
                long slateStartPosition;
                long adPodDuration;

                // With no mapped breaks, the slate starts at a start recomputed from the same
                // playhead and timing data, and it fills the whole reported duration.
                if (adPod.getAdBreakList().isEmpty()) {
                    slateStartPosition = calculateAdBreakStartPosition(playheadPositionMs, timingData);
                    adPodDuration = 0;
                } else {
                    slateStartPosition = adPod.getAbsoluteEndPosition();
                    adPodDuration = adPod.getDuration();
                }

                long slateDuration = timingData.getAdBreakDurationMs() - adPodDuration;
                long slateEndPosition = slateStartPosition + slateDuration;
                com.brightcove.ssai.ad.AdBreak slateAdBreak =
                        com.brightcove.ssai.ad.AdBreak.createSlate(slateStartPosition, slateEndPosition);

                adPod.addAdBreak(slateAdBreak);
            }
        }

        return adPod;
    }

    /**
     * Without timing data the progress is 0, so the raw playhead is used as the candidate start
     * before snapping.
     */
    private long calculateAdBreakStartPosition(long playheadPosition, @Nullable TimingData timingData) {
        long adProgress = 0;
        if (timingData != null) {
            adProgress = timingData.getAdBreakDurationMs() - timingData.getAdBreakRemainingMs();
        }

        long adPodStartPosition = playheadPosition - adProgress;
        AdPod foundAdPod = findAdPodWithPlayheadPosition(adPodStartPosition);
        if (foundAdPod != null) {
            adPodStartPosition = foundAdPod.getAbsoluteStartPosition();
        }
        return adPodStartPosition;
    }

    @Nullable
    private AdPod findAdPodWithPlayheadPosition(long playheadPosition) {
        AdPod foundAdPod = null;
        for (AdPod adPod : mTimeline.getAdPods()) {
            long startPositionDiff = Math.abs(adPod.getAbsoluteStartPosition() - playheadPosition);
            if (startPositionDiff < START_POSITION_TOLERANCE_MS) {
                foundAdPod = adPod;
                break;
            }
        }

        return foundAdPod;
    }
}
