package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.vmap.AdBreak;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.ssai.ad.AdBreakMapper;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This Timeline class provides behavior for content streaming with a fixed list of ad pods or breaks.
 */
class StaticTimeline extends AbstractTimeline {

    /**
     * The total length (including ads) of the timeline in milliseconds.
     */
    private long mPayloadLength;

    /**
     * The list of {@link TimelineBlock}s that makes up the complete timeline including {@link ContentBlock}s and
     * {@link AdBlock}s. Each block tracks its type (Content or Ad) and the range it covers within an
     * absolute timeline.
     */
    private Deque<TimelineBlock> mBlockList;

    /**
     * The content length (excluding ads) of the timeline in milliseconds.
     */
    private long mContentLength;

    /**
     * Constructor for the StaticTimeline, requires a {@link SSAIWrapper} instance that will be used to load the VMAP
     * model.
     *
     * @param ssaiWrapper
     * @throws Exception
     */
    StaticTimeline(@NonNull SSAIWrapper ssaiWrapper) throws Exception {
        // The base constructor runs first, so the wrapper is in place before createTimeline reads
        // the VMAP from it.
        super(ssaiWrapper);
        // The deque must exist before createTimeline, which appends every block to it.
        mBlockList = new ArrayDeque<>();
        createTimeline();
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mPayloadLength;
    }

    @Override
    public boolean isPlayingAd(long playheadPositionMs) {
        return super.isPlayingAd(playheadPositionMs);
    }

    @Override
    @NonNull
    public List<Long> getAdMarkerPositions() {
        return calculateAdMarkers();
    }

    /**
     * Builds the timeline using all {@link AdBreak}s from the {@link VMAP} model. This method will sort all ad breaks
     * by their absolute offset time, then for every one will create an instance of {@link AdPod} an {@link AdBlock}
     * and will also create {@link ContentBlock}s where needed.
     *
     * @throws Exception
     */
    private void createTimeline() throws Exception {
        VMAP vmap = getSSAIWrapper().getVMAP();
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI brightcoveSSAI = extensions.getBrightcoveSSAI();
        // The following conversions from micro-seconds to milliseconds truncate the values.
        mContentLength = brightcoveSSAI.getContentLengthUs() / MILLISECONDS_IN_MICROS;
        mPayloadLength = brightcoveSSAI.getPayloadLengthUs() / MILLISECONDS_IN_MICROS;

        List<com.brightcove.iabparser.vmap.AdBreak> adBreakList = vmap.getAdBreakList();
        //make sure ad breaks are sorted
        Collections.sort(adBreakList, new SortByAbsoluteOffset());
        // adsOffset sums the durations of the ad breaks already placed. relativeTimelinePositionMs
        // is how far into the content (ads excluded) the block list reaches.
        long adsOffset = 0;
        long relativeTimelinePositionMs = 0;
        for (com.brightcove.iabparser.vmap.AdBreak vmapAdBreak : adBreakList) {
            AdBreakMapper adBreakMapper = new AdBreakMapper(mContentLength, mPayloadLength);
            com.brightcove.ssai.ad.AdBreak ssaiAdBreak = com.brightcove.ssai.ad.AdBreak.create(adsOffset, vmapAdBreak,
                    adBreakMapper);
            // This turns the break's absolute start into a content-only offset. Example: start
            // 40000 ms with 15000 ms of earlier ads gives 25000 ms.
            long adBreakOffsetMs = ssaiAdBreak.getAbsoluteStartPosition() - adsOffset;
            // A content block fills only a real gap. Breaks at offset 0 (pre-roll), or
            // back-to-back at one offset, get no content between them.
            if (adBreakOffsetMs > relativeTimelinePositionMs) {
                // Example: content reached 10000 ms, next break at relative 25000 ms, and 15000 ms
                // of earlier ads give a 15000 ms block at absolute 25000 ms.
                long contentBlockDuration = adBreakOffsetMs - relativeTimelinePositionMs;
                long contentBlockOffset = relativeTimelinePositionMs + adsOffset;
                addContentBlock(contentBlockDuration, contentBlockOffset, relativeTimelinePositionMs);
                relativeTimelinePositionMs += contentBlockDuration;
            }
            // The relative offset is passed here, so breaks sharing one content position merge
            // into the same pod.
            addAdBreak(ssaiAdBreak, adBreakOffsetMs);
            // This grows only after the break is placed, so the next break's relative offset
            // subtracts this one too.
            adsOffset += ssaiAdBreak.getDuration();
        }
        // This adds trailing content after the last break. With no ad breaks it is one block
        // covering 0 to the content length. A post-roll at the content length adds nothing.
        if (relativeTimelinePositionMs < mContentLength) {
            long contentBlockDuration = mContentLength - relativeTimelinePositionMs;
            long contentBlockOffset = relativeTimelinePositionMs + adsOffset;
            addContentBlock(contentBlockDuration, contentBlockOffset, relativeTimelinePositionMs);
        }
    }

    /**
     * Adds the ad break to the last ad block when it starts at the same relative offset, otherwise creates a new
     * {@link AdPod} and {@link AdBlock} for it.
     */
    private void addAdBreak(com.brightcove.ssai.ad.AdBreak adBreak, long relativeOffset) {
        TimelineBlock lastBlock = mBlockList.peekLast();
        // Merging needs the last block to be an ad at the same relative offset. Any content block
        // in between starts a new pod.
        if (lastBlock != null && lastBlock.isAd() && lastBlock.getRelativeOffset() == relativeOffset) {
            lastBlock.getAdPod().addAdBreak(adBreak);
        } else {
            AdPod adPod = AdPod.create(relativeOffset);
            adPod.addAdBreak(adBreak);
            AdBlock adBlock = new AdBlock(adPod);
            mBlockList.add(adBlock);
        }
    }

    /**
     * Adds a new {@link ContentBlock} to the timeline.
     *
     * @param contentDuration the duration to the content.
     * @param absoluteOffset the offset in reference to a timeline that contains all ad breaks.
     * @param relativeOffset the offset in reference to a timeline that doesn't contain ad breaks.
     */
    private void addContentBlock(long contentDuration, long absoluteOffset, long relativeOffset) {
        ContentBlock contentBlock = ContentBlock.create(contentDuration, absoluteOffset, relativeOffset);
        mBlockList.addLast(contentBlock);
    }

    /**
     * Iterates through the block list to calculate the positions at which an ad marker needs to be placed. The order
     * of the markers in the underlying list represent the order by which ads are shown within the timeline.
     * Ad blocks sharing the same relative offset will only have one marker. This is why a TreeSet is used (which
     * keeps distinct values in order).
     *
     * @return an ordered list of marker positions
     */
    private List<Long> calculateAdMarkers() {
        // The TreeSet sorts offsets ascending and drops duplicates, so pods at one position give
        // one marker.
        Set<Long> adMarkerOrderedSet = new TreeSet<>();
        for (TimelineBlock block : mBlockList) {
            if (block.isAd()) {
                long relativeOffset = block.getRelativeOffset();
                // Ad breaks that play before the content starts or after it ends get no marker.
                // To find them we compare the relative offset of the ad (which is relative to
                // a timeline that doesn't have ad breaks) with the first relative position of the content (0)
                // and the last (content length).
                if (relativeOffset != 0 && relativeOffset < getContentLength()) {
                    adMarkerOrderedSet.add(relativeOffset);
                }
            }
        }

        // A new list is built on each call, so callers may change it without touching the
        // timeline.
        return new ArrayList<>(adMarkerOrderedSet);
    }

    /**
     * Returns a copy of the internal block list.
     *
     * @return list of {@link TimelineBlock}s.
     */
    @Override
    List<TimelineBlock> getBlockList() {
        // The copy keeps callers from adding or removing blocks in the internal deque.
        return new ArrayList<>(mBlockList);
    }

    /**
     * Sorting mechanism to sort AdBreaks by their absolute position.
     */
    private class SortByAbsoluteOffset implements Comparator<com.brightcove.iabparser.vmap.AdBreak> {
        @Override
        public int compare(com.brightcove.iabparser.vmap.AdBreak o1, com.brightcove.iabparser.vmap.AdBreak o2) {
            // Equal offsets return 0, and Collections.sort is stable, so breaks at the same offset
            // keep their VMAP order. Comparing directly avoids casting a long difference to int.
            int compare = 0;
            if (o1.getTimeOffsetUs() < o2.getTimeOffsetUs()) {
                compare = -1;
            } else if (o1.getTimeOffsetUs() > o2.getTimeOffsetUs()) {
                compare = 1;
            }
            return compare;
        }
    }

}
