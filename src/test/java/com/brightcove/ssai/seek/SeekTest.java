/*
 * Checks how a user's seek, given in content coordinates, becomes stream seeks on the vod.xml
 * timeline, and which pods play on the way. On that timeline the pre-roll runs 0 to 10000, the
 * mid-roll 40000 to 60000 at content 30000, and the post-roll 90000 to 100000. Every seekTo event
 * is recorded, so each list holds the user's target followed by the position the library seeks to.
 * The last test calls the seek strategies directly on that timeline.
 */
package com.brightcove.ssai.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brightcove.player.event.Event;
import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/** Job 14: the user's seek (content coordinates) through SSAIComponent, and the seek strategies. */
public class SeekTest extends SsaiTestBase {

    /** seekPositionLong of every seekTo: the user's (content) and the library's (stream). */
    private List<Long> seeks() {
        List<Long> result = new ArrayList<>();
        for (Event event : all("seekTo")) {
            result.add(event.getLongProperty("seekPositionLong"));
        }
        return result;
    }

    private List<Object> adsStarted() {
        // The adId of each adStarted event in order, used to count which pods played and how
        // often.
        List<Object> result = new ArrayList<>();
        for (Event event : all("adStarted")) {
            result.add(event.properties.get("adId"));
        }
        return result;
    }

    @Test
    public void job14_forwardSeekWhilePlayingPlaysTheCrossedPodThenGoesToTheTarget() {
        startVod();
        advance(15_000);
        // Onto the mid-roll's marker: the pod plays once, and the content after it goes on.
        videoView.seekTo(30_000);
        advance(1_000);
        // Content 30000 is the mid-roll's marker, so the library seeks to the pod's stream start
        // at 40000, and its first ad starts within the next second.
        assertEquals(Arrays.asList(30_000L, 40_000L), seeks());
        assertEquals(Arrays.asList("ad1", "ad2"), adsStarted());

        advance(25_000);
        // There is no further seek: after the pod, content carries on from stream 60000, and 25000
        // more passes 65000 with ad3 started.
        assertEquals(Arrays.asList(30_000L, 40_000L), seeks());
        assertEquals(Arrays.asList("ad1", "ad2", "ad3"), adsStarted());
        assertTrue(videoView.getCurrentPositionLong() >= 65_000);

        // Past the content's end: the crossed post-roll plays once, and the player stays at the end.
        videoView.seekTo(70_000);
        advance(15_000);
        // Content 70000 lies beyond the 60000 of content, so the stream seek lands on the
        // post-roll at 90000. A single completed event and an end near 100000 (within 20) show
        // that nothing plays after it.
        assertEquals(Arrays.asList(30_000L, 40_000L, 70_000L, 90_000L), seeks());
        assertEquals(Arrays.asList("ad1", "ad2", "ad3", "ad4"), adsStarted());
        assertEquals(1, all("completed").size());
        assertEquals(100_000, videoView.getCurrentPositionLong(), 20);
    }

    @Test
    public void job14_forwardSeekWhilePausedPlaysThePodOnTheNextPlay() {
        startVod();
        advance(15_000);
        videoView.pause();
        advance(500);
        videoView.seekTo(35_000);
        advance(500);
        // While paused, content 35000 is sought directly at stream 65000 (35000 plus the 10000
        // pre-roll and the 20000 mid-roll), and no pod starts yet.
        assertEquals(Arrays.asList(35_000L, 65_000L), seeks());
        assertEquals(Arrays.asList("ad1"), adsStarted());

        videoView.start();
        advance(21_000);
        // On play, the crossed pod is sought at 40000 and both its ads play over 20000; then the
        // library returns to 65000.
        assertEquals(Arrays.asList(35_000L, 65_000L, 40_000L, 65_000L), seeks());
        assertEquals(Arrays.asList("ad1", "ad2", "ad3"), adsStarted());
    }

    @Test
    public void job14_seeksWithAdsDisabledAndBackwardSeeksGoStraightThere() {
        startVod();
        advance(15_000);
        videoView.getPlaybackController().setAdsDisabled(true);
        videoView.seekTo(35_000);
        advance(1_000);
        videoView.getPlaybackController().setAdsDisabled(false);
        videoView.seekTo(5_000);
        advance(1_000);

        // With ads disabled, content 35000 goes straight to 65000. The backward seek to content
        // 5000 becomes 15000 with no seek to the crossed mid-roll, and 1000 more leaves playback
        // near 16000.
        assertEquals(Arrays.asList(35_000L, 65_000L, 5_000L, 15_000L), seeks());
        assertEquals(Arrays.asList("ad1"), adsStarted());
        assertEquals(16_000, videoView.getCurrentPositionLong(), 20);
    }

    @Test
    public void lastAdSeekStrategySelectsOnlyTheLastPodStartingInTheRange() throws Exception {
        Timeline timeline = TimelineTest.timeline(resource("vmap/vod.xml"));
        AdSelectionStrategy last = new LastAdSeekStrategy();

        // The full range holds pods starting at 0, 40000 and 90000, and only the last one, 90000,
        // is returned.
        assertEquals(90_000L, only(last.selectAdPods(timeline, 0, 100_000)));
        assertEquals(40_000L, only(last.selectAdPods(timeline, 15_000, 65_000)));
        // Bounds given in reverse order select the same pod.
        assertEquals(40_000L, only(last.selectAdPods(timeline, 65_000, 15_000)));
        // The range's end is inclusive. A pod starting before the range, an empty range, or an end
        // past the stream's 100000 each yield nothing.
        assertEquals(40_000L, only(last.selectAdPods(timeline, 15_000, 40_000)));
        assertTrue(last.selectAdPods(timeline, 41_000, 65_000).isEmpty());
        assertTrue(last.selectAdPods(timeline, 40_000, 40_000).isEmpty());
        assertTrue(last.selectAdPods(timeline, 15_000, 100_001).isEmpty());
        assertTrue(new NoAdSeekStrategy().selectAdPods(timeline, 15_000, 65_000).isEmpty());
    }

    /**
     * Asserts the queue holds exactly one pod and returns that pod's absolute start for
     * comparison.
     */
    private static long only(Queue<AdPod> pods) {
        assertEquals(1, pods.size());
        return pods.peek().getAbsoluteStartPosition();
    }
}
