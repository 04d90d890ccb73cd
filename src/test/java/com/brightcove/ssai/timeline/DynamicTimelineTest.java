/*
 * Exercises the dynamic timeline made from an empty Video. A playable window is set by
 * updatePlayableWindow, and ad pods reported by notifyTimedAdPodFound cut the content into blocks.
 * blocks renders the block list so each step can be compared as one string, giving absolute start,
 * absolute end and relative offset per block. The timeline is built once per test instance, and
 * the second test calls reset before starting over.
 */
package com.brightcove.ssai.timeline;

import static org.junit.Assert.assertEquals;

import com.brightcove.player.model.Video;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.Ads;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import org.junit.Test;

import java.util.Collections;

public class DynamicTimelineTest {

    private final Timeline timeline;

    public DynamicTimelineTest() throws Exception {
        timeline = TimelineFactory.create(SSAIWrapper.createWithDynamicTimeline(new Video()));
    }

    /**
     * A non-slate break holding one invalid ad, so it prints as a and counts as an ad when slates
     * are merged.
     */
    private static AdBreak ad(long start, long end) {
        return AdBreak.create(start, end, Collections.singletonList(Ads.invalid()));
    }

    /**
     * A pod at the given relative start, holding the breaks in the order given.
     */
    private static AdPod pod(long relativeStart, AdBreak... breaks) {
        AdPod pod = AdPod.create(relativeStart);
        for (AdBreak adBreak : breaks) {
            pod.addAdBreak(adBreak);
        }
        return pod;
    }

    /** The blocks as "content|ad start-end@relativeOffset", and each ad block's breaks. */
    private String blocks() {
        StringBuilder text = new StringBuilder();
        // The cast assumes TimelineFactory returns an AbstractTimeline for this wrapper; any other
        // type would throw ClassCastException.
        for (TimelineBlock block : ((AbstractTimeline) timeline).getBlockList()) {
            text.append(block.isAd() ? "ad " : "content ").append(block.getAbsoluteOffset()).append('-')
                    .append(block.getAbsoluteOffset() + block.getDuration()).append('@')
                    .append(block.getRelativeOffset());
            if (block.isAd()) {
                for (AdBreak adBreak : block.getAdPod().getAdBreakList()) {
                    text.append(adBreak.isSlate() ? " s" : " a").append(adBreak.getAbsoluteStartPosition());
                }
            }
            text.append(", ");
        }
        return text.toString();
    }

    @Test
    public void windowAndSplits() {
        // The first window anchors the content at its minimum.
        timeline.updatePlayableWindow(20000, 50000);
        assertEquals("content 20000-50000@20000, ", blocks());
        // The total length is the window's width: 50000 minus 20000.
        assertEquals(30000, timeline.getTotalLength());
        timeline.updatePlayableWindow(20000, 80000);
        // A pod inside content splits it; the content after goes on at the pod's relative start.
        timeline.notifyTimedAdPodFound(pod(30000, AdBreak.createSlate(30000, 45000)));
        // The slate at 30000 to 45000 splits the 20000 to 80000 content. The second content block
        // keeps relative offset 30000 because ad time does not advance content.
        assertEquals("content 20000-30000@20000, ad 30000-45000@30000 s30000, content 45000-80000@30000, ",
                blocks());
        // Content is 10000 plus 35000, and the total is still the window width of 60000.
        assertEquals(45000, timeline.getContentLength());
        assertEquals(60000, timeline.getTotalLength());
        // Stream 50000 is 5000 into the block at 45000, whose relative offset is 30000, giving
        // 35000.
        assertEquals(35000, timeline.getContentPlayheadPosition(50000));
        // A pod past the window's end leaves no content after it until the window grows.
        timeline.notifyTimedAdPodFound(pod(55000, ad(70000, 90000)));
        assertEquals("content 20000-30000@20000, ad 30000-45000@30000 s30000, content 45000-70000@30000, "
                + "ad 70000-90000@55000 a70000, ", blocks());
        // Moving the window's start to 30000 keeps the first content block, while the new end
        // appends content from the pod's end at 90000. Content length stays 45000: 10000 plus
        // 25000 plus 10000.
        timeline.updatePlayableWindow(30000, 100000);
        assertEquals("content 20000-30000@20000, ad 30000-45000@30000 s30000, content 45000-70000@30000, "
                + "ad 70000-90000@55000 a70000, content 90000-100000@55000, ", blocks());
        assertEquals(45000, timeline.getContentLength());
    }

    @Test
    public void slatesAreReplacedByAdsOfAnEquivalentPod() {
        timeline.updatePlayableWindow(0, 60000);
        timeline.notifyTimedAdPodFound(pod(10000, AdBreak.createSlate(10000, 20000), AdBreak.createSlate(20000, 30000)));
        timeline.notifyTimedAdPodFound(pod(10400, ad(10400, 20400), AdBreak.createSlate(20400, 30000)));
        // The second pod counts as equivalent. Its ad replaces the first slate and moves the
        // block's start to 10400, but its slate does not replace the existing one, which keeps
        // s20000. The block's relative offset stays 10000.
        assertEquals("content 0-10000@0, ad 10400-30000@10000 a10400 s20000, content 30000-60000@10000, ", blocks());
        // A slate in the new pod never replaces an ad.
        timeline.notifyTimedAdPodFound(pod(10000, AdBreak.createSlate(10000, 20000), ad(20000, 30000)));
        // The ad at 20000 replaces s20000, and a10400 is left as it was.
        assertEquals("content 0-10000@0, ad 10400-30000@10000 a10400 a20000, content 30000-60000@10000, ", blocks());

        // Breaks whose rounded start or duration or whose count differ are not merged.
        timeline.reset();
        timeline.updatePlayableWindow(0, 60000);
        timeline.notifyTimedAdPodFound(pod(10000, AdBreak.createSlate(10000, 20000)));
        String slate = "content 0-10000@0, ad 10000-20000@10000 s10000, content 20000-60000@10000, ";
        // A duration of 10600 rather than 10000 differs after rounding, unlike the 10400 start
        // above.
        timeline.notifyTimedAdPodFound(pod(10000, ad(10000, 20600)));
        // A start of 10600 differs in the same way.
        timeline.notifyTimedAdPodFound(pod(10000, ad(10600, 20600)));
        // Two breaks against one, so the counts differ.
        timeline.notifyTimedAdPodFound(pod(10000, ad(10000, 15000), ad(15000, 20000)));
        // None of the three pods changed the slate's block.
        assertEquals(slate, blocks());
    }
}
