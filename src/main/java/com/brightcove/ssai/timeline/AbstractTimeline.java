package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of common operations for the {@link Timeline} interface.
 */
abstract class AbstractTimeline implements Timeline {

    private final SSAIWrapper mSSAIWrapper;

    /**
     * Creates a {@link Timeline} object using {@link SSAIWrapper} given.
     *
     * @param ssaiWrapper the SSAI data used by the timeline.
     */
    AbstractTimeline(@NonNull SSAIWrapper ssaiWrapper) {
        mSSAIWrapper = ssaiWrapper;
    }

    SSAIWrapper getSSAIWrapper() {
        return mSSAIWrapper;
    }

    /**
     * Gets the description of the structure of the content, composed of {@link AdPod}s and content.
     *
     * @return the list of {@link TimelineBlock}s.
     * @hide
     */
    abstract List<TimelineBlock> getBlockList();

    @Override
    public Timeline.Type getType() {
        return mSSAIWrapper.getTimelineType();
    }

    @Override
    public long getContentPlayheadPosition(long absolutePlayheadPosition) {
        return findContentPlayheadPositionMs(absolutePlayheadPosition);
    }

    @Override
    public boolean isPlayingAd(long playheadPositionMs) {
        return verifyPlayheadPositionBelongsToAdBlock(playheadPositionMs);
    }

    @Override
    public long getRelativePlayheadPosition(long absolutePlayheadPositionMs) {
        return findRelativePosition(absolutePlayheadPositionMs);
    }

    @Override
    public long getAbsolutePlayheadPosition(long contentPlayheadPositionMs) {
        // -1 is returned when no content block covers the capped position.
        long playheadPosition = -1L;
        // Repair the passed in position so it is never negative and never greater than the length of content
        long cappedPosition = contentPlayheadPositionMs < 0 ? 0 :
                Math.min(contentPlayheadPositionMs, getContentLength());
        TimelineBlock block = findContentTimelineBlock(cappedPosition);
        if (block != null) {
            // Example: a content block at absolute 30000 with relative offset 20000 maps content
            // 25000 to absolute 35000.
            playheadPosition = block.getAbsoluteOffset()
                    + (cappedPosition - block.getRelativeOffset());
        }
        return playheadPosition;
    }

    @Nullable
    @Override
    public TimelineBlock getTimelineBlockAt(long playheadPosition) {
        return findTimelineBlock(playheadPosition);
    }

    @Override
    public AdPod getAdPodAt(long absolutePlayheadPosition) {
        TimelineBlock block = findTimelineBlock(absolutePlayheadPosition);
        // Null both for positions no block covers and for positions inside content.
        return block != null && block.isAd() ? block.getAdPod() : null;
    }

    @Override
    public List<AdPod> getAdPods() {
        List<AdPod> adPods = new ArrayList<>();
        for (TimelineBlock block : getBlockList()) {
            if (block.isAd()) {
                adPods.add(block.getAdPod());
            }
        }
        return adPods;
    }

    @Nullable
    private TimelineBlock findTimelineBlock(long absolutePlayheadPositionMs) {
        // In this method, it's assumed that Ad Blocks and Content Blocks do not overlap.
        if (absolutePlayheadPositionMs < 0) {
            return null;
        }
        TimelineBlock foundBlock = null;
        List<TimelineBlock> blockList = getBlockList();
        for (TimelineBlock block : blockList) {
            long startLimit = block.getAbsoluteOffset();
            long endLimit = startLimit + block.getDuration();
            // The block end is exclusive, so a boundary position belongs to the following block.
            // Any position not matched earlier, including one past the end, falls into the first
            // block whose end equals the total length.
            if ((absolutePlayheadPositionMs >= startLimit
                    && absolutePlayheadPositionMs < endLimit)
                    || endLimit == getTotalLength()) {
                foundBlock = block;
                break;
            }
        }
        return foundBlock;
    }

    @Nullable
    private TimelineBlock findContentTimelineBlock(long relativePlayheadPositionMs) {
        // The content length itself is accepted, so the very end of content resolves to the last
        // content block.
        if (relativePlayheadPositionMs < 0
                || relativePlayheadPositionMs > getContentLength()) {
            return null;
        }
        TimelineBlock foundBlock = null;
        List<TimelineBlock> blockList = getBlockList();
        for (TimelineBlock block : blockList) {
            if (block.isAd()) {
                // Skip ad blocks as they are content-less.
                continue;
            }
            long start = block.getRelativeOffset();
            long endLimit = start + block.getDuration();
            // Both ends are inclusive here, so a content position on a boundary goes to the
            // earlier content block, before any ad that follows it.
            if (relativePlayheadPositionMs >= start
                    && relativePlayheadPositionMs <= endLimit) {
                foundBlock = block;
                break;
            }
        }
        return foundBlock;
    }

    private boolean verifyPlayheadPositionBelongsToAdBlock(long playheadPositionMs) {
        TimelineBlock timelineBlock = findTimelineBlock(playheadPositionMs);
        return timelineBlock != null && timelineBlock.isAd();
    }

    /**
     * Finds the equivalent content playhead position of a given absolute playhead position.
     *
     * @param absolutePlayheadPositionMs the absolute playhead position.
     * @return the playhead position in the content of SSAI stream.
     */
    private long findContentPlayheadPositionMs(long absolutePlayheadPositionMs) {
        // Stays 0 when no block is found, for example for a negative position.
        long contentPlayheadPositionMs = 0L;
        TimelineBlock block = findTimelineBlock(absolutePlayheadPositionMs);
        if (block != null) {
            if (block.isAd()) {
                // On an ad timeline block we can't derive the equivalent position on the
                // content, so this returns the first content position prior to the ad block.
                contentPlayheadPositionMs = block.getRelativeOffset();
            } else {
                // Example: a content block at absolute 40000 with relative offset 30000 maps
                // absolute 45000 to content 35000.
                contentPlayheadPositionMs = absolutePlayheadPositionMs - block.getAbsoluteOffset()
                        + block.getRelativeOffset();
            }
        }

        return contentPlayheadPositionMs;
    }

    /**
     * Finds the relative position of a given absolute playhead position.
     *
     * @param absolutePlayheadPositionMs the absolute playhead position.
     * @return the relative position in the context of content or ad block.
     */
    private long findRelativePosition(long absolutePlayheadPositionMs) {
        TimelineBlock foundBlock = findTimelineBlock(absolutePlayheadPositionMs);
        long position = 0L;
        if (foundBlock != null) {
            if (foundBlock.isAd()) {
                // Measured from the ad block start: 12000 inside a block starting at 10000 gives
                // 2000.
                long lowestAbsoluteOffset = foundBlock.getAbsoluteOffset();
                position = absolutePlayheadPositionMs - lowestAbsoluteOffset;
            } else {
                position = getContentPlayheadPosition(absolutePlayheadPositionMs);
            }
        }
        return position;
    }

    /**
     * Finds the duration of a {@link TimelineBlock} found in the given absolute playhead position.
     *
     * @param absolutePlayheadPositionMs the absolute playhead position.
     * @return the duration of the Ad block where the playhead position is in millis, returns 0 if
     * no ad block is found on that playhead position or if the found block is not an ad block.
     */
    private long findTimelineBlockDuration(long absolutePlayheadPositionMs) {
        TimelineBlock foundBlock = findTimelineBlock(absolutePlayheadPositionMs);
        long duration = 0L;
        if (foundBlock != null && foundBlock.isAd()) {
            duration = foundBlock.getDuration();
        }
        return duration;
    }

    /**
     * No-op by default; DynamicTimeline overrides it.
     */
    @Override
    public void updatePlayableWindow(long minimumPlayheadPosition, long maximumPlayheadPosition) {

    }

    @Override
    public void notifyTimedAdPodFound(AdPod adPod) {
        // no-op for non-dynamic Timelines.
    }

    @Override
    public void reset() {

    }

}
