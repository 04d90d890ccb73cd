/*
 * Builds the vod.xml timeline with TimelineTest.timeline and asks SSAIAnalytics for pod insights
 * directly, without playback. The total timeline length is set before any query. The calls depend
 * on order: a second ad_mode_begin for the mid-roll after its completion is numbered 2. Live mode
 * is switched on last because it changes every later answer.
 */
package com.brightcove.ssai.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.player.analytics.insights.AdInsight.AdPodType;
import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Pod index and type of the pod insights for the pre-, mid- and post-roll of vod.xml. */
public class SSAIAnalyticsTest extends SsaiTestBase {

    private static List<Object> podFacts(AdInsight insight) {
        // Index, type and time offset as one list, so each pod is checked by a single assert.
        return Arrays.asList(insight.getAdsPodIndex(), insight.getAdPodType(), insight.getAdsPodTimeOffset());
    }

    @Test
    public void podIndexAndTypeFollowThePodsPlaceInTheStream() throws Exception {
        Timeline timeline = TimelineTest.timeline(resource("vmap/vod.xml"));
        List<AdPod> pods = timeline.getAdPods();
        SSAIAnalytics analytics = new SSAIAnalytics(videoView.getEventEmitter());
        analytics.setTotalTimelineLength(timeline.getTotalLength());

        // Pre-roll: index 0 at offset 0.
        assertEquals(Arrays.asList(0, AdPodType.PRE, 0L), podFacts(analytics.getAdPodInsight("ad_mode_begin", pods.get(0))));
        assertEquals(Arrays.asList(1, AdPodType.MID, 40_000L), podFacts(analytics.getAdPodInsight("ad_mode_begin", pods.get(1))));
        // ad_mode_complete keeps the index of the pod that began and does not advance it.
        assertEquals(Arrays.asList(1, AdPodType.MID, 40_000L), podFacts(analytics.getAdPodInsight("ad_mode_complete", pods.get(1))));
        // the mid-roll after a completed one is number 2
        assertEquals(2, (int) analytics.getAdPodInsight("ad_mode_begin", pods.get(1)).getAdsPodIndex());
        // The post-roll gets index -1, not a count, with its 90 s start as offset.
        assertEquals(Arrays.asList(-1, AdPodType.POST, 90_000L), podFacts(analytics.getAdPodInsight("ad_mode_begin", pods.get(2))));

        analytics.setIsLive(true);
        // In live mode the pod has no index, and even the one at 0 is reported as MID.
        AdInsight live = analytics.getAdPodInsight("ad_mode_begin", pods.get(0));
        assertNull(live.getAdsPodIndex());
        assertEquals(AdPodType.MID, live.getAdPodType());
    }
}
