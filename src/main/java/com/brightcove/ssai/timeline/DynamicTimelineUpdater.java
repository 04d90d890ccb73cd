package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.Collection;
import java.util.Iterator;

/**
 * An interface between {@link Timeline} and {@link TimelineBlock}s operations.
 * It has operations to add or update blocks.
 */
final class DynamicTimelineUpdater {

    private MergeStrategy<AdPod> adPodMergeStrategy;
    /**
     * Milliseconds per second, used to compare ad breaks at one-second resolution.
     */
    private static final long MILLISECONDS = 1000;

    DynamicTimelineUpdater() {
        adPodMergeStrategy = new ReplaceAdPlaceholderAdPodStrategy();
    }

    /**
     * Updates the {@link AdPod} of an existing {@link TimelineBlock} for Ad.
     *
     * @param foundBlock    the timeblock to get updated.
     * @param newAdPod        the new {@link AdPod} to update with.
     */
    void updateAdBlock(@NonNull TimelineBlock foundBlock, @NonNull AdPod newAdPod) {
        if (foundBlock.isAd()) {
            AdPod existingAdPod = foundBlock.getAdPod();
            // Pods are merged only when their breaks match in count, ad count, and rounded
            // duration and start; otherwise the block keeps its pod.
            if (areAdPodsEquivalent(existingAdPod, newAdPod)) {
                Optional<AdPod> mergedAdPodOptional = adPodMergeStrategy.merge(existingAdPod, newAdPod);
                // An empty result means nothing was replaced, so the block is left as it is.
                if (mergedAdPodOptional.isPresent()) {
                    foundBlock.updateAdPod(mergedAdPodOptional.get());
                }
            }
        }
    }

    /**
     * Splits the block found at the start of the given {@link AdPod} and adds a new {@link AdBlock}
     * for it, followed by a new {@link ContentBlock} for any remaining content.
     *
     * @param timeline      the timeline to be updated.
     * @param adPod     the new added adpod the blocks will be composed with.
     */
    void addNewAdBlock(@NonNull DynamicTimeline timeline, @NonNull AdPod adPod) {
        // Because block ends are exclusive, a pod starting exactly on a boundary splits the
        // following block.
        TimelineBlock foundBlock = timeline.getTimelineBlockAt(adPod.getAbsoluteStartPosition());
        if (foundBlock != null) {
            // End of the found block before it is shortened.
            long lastBlockEndPosition = foundBlock.getAbsoluteOffset() + foundBlock.getDuration();
            // The found block now ends where the ad pod starts.
            long lastBlockDuration = adPod.getAbsoluteStartPosition() - foundBlock.getAbsoluteOffset();
            foundBlock.updateDuration(lastBlockDuration);
            // The new ad block is added now
            timeline.addBlock(new AdBlock(adPod, true));
            // No trailing content block is added when the pod reaches or passes the old block end.
            if (adPod.getAbsoluteEndPosition() < lastBlockEndPosition) {
                ContentBlock newBlock = ContentBlock.createDynamicBlock();
                // Content after the ad resumes at the pod's relative start, because the ad adds no
                // content time.
                newBlock.updateRelativeOffset(adPod.getRelativeStartPosition());
                newBlock.updateAbsoluteOffset(adPod.getAbsoluteEndPosition());
                newBlock.updateDuration(lastBlockEndPosition - adPod.getAbsoluteEndPosition());
                timeline.addBlock(newBlock);
            }
        }
    }

    /**
     * Updates the last {@link TimelineBlock} of the timeline to the new playable window. If the last
     * block is an ad block, a new {@link ContentBlock} is added for the content after it.
     *
     * @param dynamicTimeline   the dynamic timeline to be updated.
     * @param lastBlock         last block found.
     */
    void updateLastBlockDuration(@NonNull DynamicTimeline dynamicTimeline,
                                 @NonNull TimelineBlock lastBlock, long minimumPlayheadPosition, long maximumPlayheadPosition) {
        // An ad block keeps its duration; a wider window shows up as a new content block after it.
        if (lastBlock.isAd()) {
            // The last block is an ad block, so a new ContentBlock covers the rest of the window.
            long lastAdBlockEndPosition = lastBlock.getAbsoluteOffset() + lastBlock.getDuration();
            // Example: an ad at 50000 lasting 10000 and a window maximum of 70000 give a content
            // block at 60000 lasting 10000.
            if (maximumPlayheadPosition > lastAdBlockEndPosition) {
                ContentBlock contentBlock = ContentBlock.createDynamicBlock();
                contentBlock.updateAbsoluteOffset(lastAdBlockEndPosition);
                contentBlock.updateDuration(maximumPlayheadPosition - lastAdBlockEndPosition);
                // Content after the ad continues at the ad's relative offset, since the ad adds no
                // content time.
                contentBlock.updateRelativeOffset(lastBlock.getRelativeOffset());
                dynamicTimeline.addBlock(contentBlock);
            }
        } else {
            // A total length of 0 means no window has been applied yet; the first one anchors both
            // offsets at the window minimum.
            if (dynamicTimeline.getTotalLength() == 0) {
                lastBlock.updateAbsoluteOffset(minimumPlayheadPosition);
                lastBlock.updateRelativeOffset(minimumPlayheadPosition);
            }
            long blockDuration = maximumPlayheadPosition - lastBlock.getAbsoluteOffset();
            lastBlock.updateDuration(blockDuration);
        }
    }

    /**
     * Breaks are compared pairwise in iteration order; two empty lists count as equivalent.
     */
    boolean areAdPodsEquivalent(@NonNull AdPod existingAdPod, @NonNull AdPod newAdPod) {
        boolean isEqual = true;
        Collection<AdBreak> existingAdBreakList = existingAdPod.getAdBreakList();
        Collection<AdBreak> newAdBreakList = newAdPod.getAdBreakList();
        // Equal sizes guarantee the new iterator has an element whenever the existing one does.
        if (existingAdBreakList.size() == newAdBreakList.size()) {
            Iterator<AdBreak> existingAdBreakIterator = existingAdBreakList.iterator();
            Iterator<AdBreak> newAdBreakIterator = newAdBreakList.iterator();
            while (existingAdBreakIterator.hasNext()) {
                AdBreak existingAdBreak = existingAdBreakIterator.next();
                AdBreak newAdBreak = newAdBreakIterator.next();
                if (!hasSameNumberOfAds(existingAdBreak, newAdBreak)
                        || !hasSameDurationInSeconds(existingAdBreak, newAdBreak)
                        || !hasSameStartPositionInSeconds(existingAdBreak, newAdBreak)) {
                    isEqual = false;
                    break;
                }
            }
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Compares the number of {@link com.brightcove.ssai.ad.Ad}s in both based on a {@link AdBreak}.
     *
     * @param existingAdBreak   the existing break to compare.
     * @param newAdBreak        the new break to compare.
     * @return true if both have the same number of {@link com.brightcove.ssai.ad.Ad}s in their list.
     */
    private boolean hasSameNumberOfAds(AdBreak existingAdBreak, AdBreak newAdBreak) {
        return (existingAdBreak.getAds().size() == newAdBreak.getAds().size());
    }

    /**
     * Compares the duration of each {@link AdBreak} in seconds.
     *
     * @param existingAdBreak   the existing break to compare.
     * @param newAdBreak        the new break to compare.
     * @return true if both have the same duration in seconds.
     */
    private boolean hasSameDurationInSeconds(AdBreak existingAdBreak, AdBreak newAdBreak) {
        // Be aware that floats are not very accurate and a truncation like floor or ceiling
        // could not work. Wrapping to round makes sure it shows the closest integer.
        long existingAdBreakDurationSeconds = Math.round(existingAdBreak.getDuration() / (float) MILLISECONDS);
        long newAdBreakDurationSeconds = Math.round(newAdBreak.getDuration() / (float) MILLISECONDS);
        return (existingAdBreakDurationSeconds == newAdBreakDurationSeconds);
    }

    /**
     * Compare the start position of each {@link AdBreak} in seconds.
     *
     * @param existingAdBreak   the existing break to compare.
     * @param newAdBreak        the new break to compare.
     * @return true is both have the same start position in seconds.
     */
    private boolean hasSameStartPositionInSeconds(AdBreak existingAdBreak, AdBreak newAdBreak) {
        // Be aware that floats are not very accurate and a truncation like floor or ceiling
        // could not work. Wrapping to round makes sure it shows the closest integer.
        long existingAdBreakStartPositionSeconds =
                Math.round(existingAdBreak.getAbsoluteStartPosition() / (float) MILLISECONDS);
        long newAdBreakStartPositionSeconds =
                Math.round(newAdBreak.getAbsoluteStartPosition() / (float) MILLISECONDS);
        return (existingAdBreakStartPositionSeconds == newAdBreakStartPositionSeconds);
    }

}
