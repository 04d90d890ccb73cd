package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Implementation of a dynamic {@link Timeline}.
 */
class DynamicTimeline extends AbstractTimeline {

    /**
     * Blocks are only ever appended, and the last one is treated as the live end of the playable
     * window.
     */
    private Deque<TimelineBlock> mBlockList;
    /**
     * Cached totals, recomputed by updateLengthValues; both stay 0 until the first recomputation,
     * even though a block already exists.
     */
    private long mContentLength;
    private long mTotalLength;
    private DynamicTimelineUpdater mDynamicTimelineUpdater;

    /**
     * Creates a dynamic {@link Timeline} using {@link SSAIWrapper} given.
     *
     * @param ssaiWrapper the SSAI data used by the timeline.
     */
    DynamicTimeline(@NonNull SSAIWrapper ssaiWrapper) {
        super(ssaiWrapper);
        mBlockList = new ArrayDeque<>();
        // The timeline starts with a single empty content block.
        TimelineBlock contentBlock = ContentBlock.createDynamicBlock();
        mBlockList.add(contentBlock);
        mDynamicTimelineUpdater = new DynamicTimelineUpdater();
    }

    /**
     * The list is a copy, but the blocks in it are the same objects the timeline holds.
     */
    @Override
    List<TimelineBlock> getBlockList() {
        // A copy of the blocks is returned.
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mTotalLength;
    }

    @Override
    @NonNull
    public List<Long> getAdMarkerPositions() {
        // No ad markers are provided for dynamic timelines.
        return new ArrayList<>();
    }

    @Override
    public void updatePlayableWindow(long minimumPlayheadPosition, long maximumPlayheadPosition) {
        // Only the last block changes here, by growing or by having a block appended after it, so
        // the cached lengths are recomputed afterwards.
        mDynamicTimelineUpdater.updateLastBlockDuration(this, mBlockList.getLast(),
                minimumPlayheadPosition, maximumPlayheadPosition);
        updateLengthValues();
    }

    @Override
    public void notifyTimedAdPodFound(@NonNull AdPod newAdPod) {
        Objects.requireNonNull(newAdPod, "AdPod must not be null");
        Optional<TimelineBlock> blockOptional =
                findCollidingTimelineBlockWithAdPod(mBlockList, newAdPod);
        // A colliding ad block has the pod merged into it; otherwise a new ad block is split into
        // the timeline.
        if (blockOptional.isPresent() && blockOptional.get().isAd()) {
            mDynamicTimelineUpdater.updateAdBlock(blockOptional.get(), newAdPod);
        } else {
            mDynamicTimelineUpdater.addNewAdBlock(this, newAdPod);
            updateLengthValues();
        }
    }

    private void updateLengthValues() {
        // Content length counts only non-ad blocks, while the total counts all of them. For
        // example, content 30000, ad 15000 and content 20000 give 50000 and 65000.
        mContentLength = 0L;
        mTotalLength = 0L;
        for (TimelineBlock block : mBlockList) {
            if (!block.isAd()) {
                mContentLength += block.getDuration();
            }
            mTotalLength += block.getDuration();
        }
    }

    @Override
    public void reset() {
        mBlockList.clear();
        // Resetting returns to the constructor's single empty content block, so the last block
        // always exists.
        mBlockList.add(ContentBlock.createDynamicBlock());
        updateLengthValues();
    }

    /**
     * Adds block to the list.
     *
     * @param timelineBlock the block to be be added.
     * @hide
     */
    void addBlock(TimelineBlock timelineBlock) {
        mBlockList.add(timelineBlock);
    }

    /**
     * Goes through list to find any colliding ad {@link TimelineBlock} with the new {@link AdPod}.
     *
     * @param blockList     the blocks to search.
     * @param adpod         the new found adpod with an absolute position.
     * @return the colliding ad block, or an empty optional if there is none.
     */
    @NonNull
    private Optional<TimelineBlock> findCollidingTimelineBlockWithAdPod(
            @NonNull final Deque<TimelineBlock> blockList, @NonNull final AdPod adpod) {
        long adPodStart = adpod.getAbsoluteStartPosition();
        long adPodEnd = adpod.getAbsoluteEndPosition();
        TimelineBlock collidingAdBlock = null;
        for (TimelineBlock block : blockList) {
            if (!block.isAd()) {
                continue;
            }
            long blockStart = block.getAbsoluteOffset();
            long blockEnd = block.getAbsoluteOffset() + block.getDuration();
            // Both bounds are inclusive, so a pod that merely touches an ad block's end collides
            // with it. A pod that encloses a block without either of its ends falling inside it is
            // not matched.
            boolean isAdPodStartColliding = adPodStart >= blockStart && adPodStart <= blockEnd;
            boolean isAdPodEndColliding = adPodEnd >= blockStart && adPodEnd <= blockEnd;
            if (isAdPodStartColliding || isAdPodEndColliding) {
                collidingAdBlock = block;
                break;
            }
        }
        // Empty when no ad block collides; only ad blocks are ever returned.
        return new Optional<>(collidingAdBlock);
    }

}
