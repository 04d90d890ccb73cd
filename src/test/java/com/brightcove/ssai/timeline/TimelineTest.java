/*
 * Builds static timelines from VMAP text and checks the pods, ads and coordinate maps they expose.
 * Stream positions include ad time, content positions skip it, and relative positions count from
 * the start of the block that holds a stream position. vmap and adBreak assemble minimal VMAP
 * documents with a content length, a payload length and linear ads, so the layout rules can be
 * tested with small numbers.
 */
package com.brightcove.ssai.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Static timeline building from a parsed VMAP, and its position mapping. */
public class TimelineTest extends SsaiTestBase {

    /** The timeline TimelineFactory builds from the VMAP text (also used by other rule tests). */
    public static Timeline timeline(String vmapXml) throws Exception {
        VMAP vmap = new VMAP(vmapXml);
        vmap.parse();
        return TimelineFactory.create(SSAIWrapper.createWithStaticTimeline(vmap, null));
    }

    /** A break at the offset holding one linear ad per duration (seconds). */
    private static String adBreak(String offset, int... seconds) {
        StringBuilder ads = new StringBuilder();
        for (int s : seconds) {
            // Seconds below 10 get a leading zero so each duration reads as 00:00:SS; only second
            // counts under 60 fit this form.
            ads.append("<Ad><InLine><Creatives><Creative><Linear><Duration>00:00:").append(s < 10 ? "0" : "")
                    .append(s).append("</Duration></Linear></Creative></Creatives></InLine></Ad>");
        }
        return "<vmap:AdBreak timeOffset=\"" + offset + "\"><vmap:AdSource><vmap:VASTAdData><VAST>" + ads
                + "</VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>";
    }

    private static String vmap(int contentSeconds, int payloadSeconds, String... breaks) {
        // ContentLength and PayloadLength are in seconds, and the breaks are joined inside the
        // VMAP in the order given.
        return "<vmap:VMAP><vmap:Extensions><vmap:Extension><ContentURI>http://127.0.0.1/c.m3u8</ContentURI>"
                + "<ContentLength>" + contentSeconds + "</ContentLength><PayloadLength>" + payloadSeconds
                + "</PayloadLength></vmap:Extension></vmap:Extensions>" + String.join("", breaks) + "</vmap:VMAP>";
    }

    private static List<Long> bounds(Timeline timeline) {
        List<Long> result = new ArrayList<>();
        // Three values per pod, in the order getAdPods returns the pods.
        for (AdPod pod : timeline.getAdPods()) {
            result.addAll(Arrays.asList(pod.getRelativeStartPosition(), pod.getAbsoluteStartPosition(),
                    pod.getAbsoluteEndPosition()));
        }
        return result;
    }

    @Test
    public void preMidAndPostRollPodsAreLaidOutBetweenTheContent() throws Exception {
        Timeline timeline = timeline(resource("vmap/vod.xml"));

        // The 60000 of content plus 40000 of ads: a 10000 pre-roll, a 20000 mid-roll and a 10000
        // post-roll.
        assertEquals(60_000, timeline.getContentLength());
        assertEquals(100_000, timeline.getTotalLength());
        // relative start, absolute start, absolute end per pod
        assertEquals(Arrays.asList(0L, 0L, 10_000L, 30_000L, 40_000L, 60_000L, 60_000L, 90_000L, 100_000L),
                bounds(timeline));
        // Only the mid-roll gets a marker, at its content position; the pre-roll and post-roll get
        // none.
        assertEquals(Collections.singletonList(30_000L), timeline.getAdMarkerPositions());
        // Stream 55000 falls in the mid-roll's second ad, ad3, which runs from 50000 to 60000.
        Ad<?> ad3 = timeline.getAdPodAt(55_000).getAdAt(55_000);
        assertEquals(Arrays.asList("ad3", 50_000L, 60_000L),
                Arrays.asList(ad3.getId(), ad3.getAbsoluteStartPosition(), ad3.getAbsoluteEndPosition()));
        // An ad's start is inclusive and its end exclusive: 10000 is already content, and 40000 is
        // already ad.
        assertTrue(timeline.isPlayingAd(9_999));
        assertFalse(timeline.isPlayingAd(10_000));
        assertFalse(timeline.isPlayingAd(39_999));
        assertTrue(timeline.isPlayingAd(40_000));
    }

    @Test
    public void breaksAtOneOffsetShareAPodAndAdsAreClampedToThePayload() throws Exception {
        // Content is 20 s and the payload 30 s. The post-roll break is listed first, yet the first
        // pod returned is the mid-roll, so pods come back by position.
        Timeline timeline = timeline(vmap(20, 30,
                adBreak("end", 10), adBreak("00:00:10", 3), adBreak("00:00:10", 2)));

        // mid-roll pod 10-15 s of two breaks, then content, then the post-roll cut at 30 s
        assertEquals(Arrays.asList(10_000L, 10_000L, 15_000L, 20_000L, 25_000L, 30_000L), bounds(timeline));
        // Both 00:00:10 breaks share one pod: 3 s plus 2 s.
        assertEquals(2, timeline.getAdPods().get(0).getAdBreakList().size());
        assertEquals(Collections.singletonList(10_000L), timeline.getAdMarkerPositions());
        // The 10 s post-roll starting at stream 25000 would end at 35000, but it is cut to the
        // 30000 payload.
        assertEquals(30_000L, timeline.getAdPodAt(26_000).getAdAt(26_000).getAbsoluteEndPosition());
    }

    @Test
    public void positionsMapBetweenStreamContentAndBlock() throws Exception {
        Timeline timeline = timeline(resource("vmap/vod.xml"));

        // Stream to content: 25000 minus the pre-roll is 15000; any point in the mid-roll maps to
        // its marker at 30000; 65000 minus 30000 of ads is 35000; the post-roll maps to the
        // content end at 60000.
        assertEquals(15_000, timeline.getContentPlayheadPosition(25_000));
        assertEquals(30_000, timeline.getContentPlayheadPosition(45_000));
        assertEquals(35_000, timeline.getContentPlayheadPosition(65_000));
        assertEquals(60_000, timeline.getContentPlayheadPosition(95_000));

        // Relative: 25000 is 15000 into the content block that starts at 10000, 55000 is 15000
        // into the mid-roll pod, and 95000 is 5000 into the post-roll.
        assertEquals(15_000, timeline.getRelativePlayheadPosition(25_000));
        assertEquals(15_000, timeline.getRelativePlayheadPosition(55_000));
        assertEquals(5_000, timeline.getRelativePlayheadPosition(95_000));

        // Content to stream: 30000 maps to the start of the mid-roll pod at 40000, and 45000 adds
        // 30000 of ads. A negative position clamps to the content start after the pre-roll, 10000,
        // and a position past the content clamps to the post-roll's start, 90000.
        assertEquals(40_000, timeline.getAbsolutePlayheadPosition(30_000));
        assertEquals(75_000, timeline.getAbsolutePlayheadPosition(45_000));
        assertEquals(10_000, timeline.getAbsolutePlayheadPosition(-5));
        assertEquals(90_000, timeline.getAbsolutePlayheadPosition(70_000));
    }
}
