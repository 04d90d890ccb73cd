/*
 * Plays vod.xml through SSAIComponent and checks the recorded events. The stream's stitched
 * layout, as the asserted numbers show, is: pre-roll ad1 0–10 s, content, mid-roll pod 40–60 s
 * (ad2 40–50 s, ad3 50–60 s), post-roll ad4 90–100 s, with 60 s of content. Tests rewrite the
 * served VMAP or playlist through bodies before startVod, then move the playhead with advance and
 * inspect events.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.player.analytics.insights.AdInsight.AdPodType;
import com.brightcove.player.event.Event;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The VOD stream of vod.xml played through SSAIComponent: ad events, tracking, progress, skip. */
public class AdPlaybackTest extends SsaiTestBase {

    /**
     * Only these types are kept when comparing sequences, so progress and tracking events do not
     * disturb the order checks.
     */
    private static final List<String> AD_EVENTS = Arrays.asList("adBreakStarted", "startAdBreak",
            "startAd", "adStarted", "startLinear", "endLinear", "adCompleted", "endAd", "endAdBreak",
            "adBreakCompleted");

    private static AdInsight insight(Event event) {
        return (AdInsight) event.properties.get("adInsights");
    }

    /**
     * Maps each recorded event of a type, in recording order, so lists line up by pod or by ad.
     */
    private <T> List<T> values(String type, Function<Event, T> value) {
        List<T> result = new ArrayList<>();
        for (Event event : all(type)) {
            result.add(value.apply(event));
        }
        return result;
    }

    /**
     * An empty list makes get(-1) throw, so callers rely on at least one event of the type.
     */
    private Event last(String type) {
        List<Event> found = all(type);
        return found.get(found.size() - 1);
    }

    private List<String> adEventTypes(List<Event> from) {
        List<String> types = new ArrayList<>();
        for (Event event : from) {
            if (AD_EVENTS.contains(event.getType())) {
                types.add(event.getType());
            }
        }
        return types;
    }

    @Test
    public void job8_adEventsWithInsightsWhileTheStreamPlays() {
        // The mid-roll at content 55 s starts at stitched 65 s, past the content length.
        bodies.put("/vmap/vod.xml", resource("vmap/vod.xml").replace("00:00:30.000", "00:00:55.000"));
        // 101 s covers the 100 s stitched stream plus a 1 s margin for the final events.
        startVod();
        advance(101_000);

        String ad = "startAd adStarted startLinear endLinear adCompleted endAd ";
        String pod = "adBreakStarted startAdBreak " + ad;
        String end = "endAdBreak adBreakCompleted ";
        // The mid-roll pod holds two ads, so the ad fragment repeats inside one start/end pair.
        // Every fragment ends with a space, which is why a space is appended to the joined list.
        assertEquals(pod + end + pod + ad + end + pod + end,
                String.join(" ", adEventTypes(events)) + " ");

        // Pre-roll has index 0 and mid-roll 1, while the post-roll is reported as -1.
        assertEquals(Arrays.asList(0, 1, -1), values("adBreakStarted", e -> insight(e).getAdsPodIndex()));
        assertEquals(Arrays.asList(AdPodType.PRE, AdPodType.MID, AdPodType.POST),
                values("adBreakStarted", e -> insight(e).getAdPodType()));
        // Pod durations are in seconds; the mid-roll's 20.0 is the sum of its two 10 s ads.
        assertEquals(Arrays.asList(10.0, 20.0, 10.0), values("adBreakStarted", e -> insight(e).getAdsPodDuration()));
        assertEquals(Arrays.asList(0, 1, -1), values("adBreakCompleted", e -> insight(e).getAdsPodIndex()));

        assertEquals(Arrays.asList("ad1", "ad2", "ad3", "ad4"), values("adStarted", e -> e.properties.get("adId")));
        assertEquals(Arrays.asList("ad1", "ad2", "ad3", "ad4"), values("adCompleted", e -> e.properties.get("adId")));
        // Only the two mid-roll ads carry sendVideoResumed; the pre- and post-roll leave it unset.
        assertEquals(Arrays.asList(null, true, true, null),
                values("adCompleted", e -> e.properties.get("sendVideoResumed")));
        // The pod index is repeated for each ad, so ad2 and ad3 both report 1.
        assertEquals(Arrays.asList(0, 1, 1, -1), values("adStarted", e -> insight(e).getAdsPodIndex()));
        assertEquals(Integer.valueOf(0), insight(first("adStarted")).getAdsAdIndex());

        AdInsight ad3 = insight(all("adCompleted").get(2));
        assertEquals("ad_complete", ad3.getEventName());
        assertEquals("Mid-roll ad 2 (skippable)", ad3.getAdsAdTitle());
        assertEquals(10.0, ad3.getAdsAdDuration(), 0);
        // Taken from ad3's own skip offset in vod.xml; it was not skipped because this test never
        // clicks.
        assertEquals(Long.valueOf(5), ad3.getAdsAdSkipTimeOffset());
        assertEquals(false, ad3.getAdsAdSkipped());
        assertEquals(false, ad3.getAdsAdInteraction());
    }

    @Test
    public void job9_timedTrackingUrlsAreRequestedAsThePlayheadCrossesThem() {
        startVod();
        advance(101_000);

        for (String ad : new String[] {"ad1", "ad2", "ad3", "ad4"}) {
            // Waits for each ad's last request before comparing, since the requests are sent
            // asynchronously.
            awaitRequest("/track/" + ad + "/complete");
            List<String> expected = new ArrayList<>();
            for (String event : new String[] {"impression", "creativeView", "start", "firstQuartile",
                    "midpoint", "progress5s", "thirdQuartile", "complete"}) {
                expected.add("/track/" + ad + "/" + event);
            }
            // The impression request comes first, before every timed beacon.
            assertEquals(expected, requestsStartingWith("/track/" + ad + "/"));
        }
        assertEquals(4, all("sendImpression").size());
        List<String> ad1Beacons = new ArrayList<>();
        for (Event beacon : all("sendTrackingBeacon")) {
            if (((Ad<?>) beacon.properties.get("ssaiAd")).getId().equals("ad1")) {
                ad1Beacons.add(beacon.properties.get("vastTrackingType").toString());
            }
        }
        // Seven beacons against eight requests, because the impression is reported as
        // "sendImpression" and not as a beacon.
        assertEquals(Arrays.asList("CREATIVE_VIEW", "START", "FIRST_QUARTILE", "MIDPOINT", "PROGRESS",
                "THIRD_QUARTILE", "COMPLETE"), ad1Beacons);
    }

    @Test
    public void job12_skipCompletesTheAdAndGoesOnToTheNextAdAndPod() {
        // Matches ad2's creative in vod.xml so that the skipoffset attribute lands on its Linear
        // element.
        String ad2 = "adId=\"AD2-ISCI\">\n         <Linear";
        bodies.put("/vmap/vod.xml", resource("vmap/vod.xml").replace(ad2, ad2 + " skipoffset=\"00:00:05\""));
        SSAIComponent component = startVod();
        // After the second processVideo the test waits for a second didPlay and clears events, so
        // only what follows is asserted.
        component.processVideo(base + "/vmap/vod.xml");
        idleUntil(() -> all("didPlay").size() == 2);
        events.clear();
        // At 41 s the playhead is 1 s into ad2, so with a 5 s offset the skip text shows 4 seconds
        // left.
        advance(41_000);
        TextView skip = videoView.findViewById(R.id.text_ad_skip);
        assertEquals("You can skip in 4 seconds", skip.getText().toString());
        advance(4_500);
        assertEquals("Skip Ad", skip.getText().toString());
        // Skipping ad2 seeks to its end at 50 s. 5.5 s later ad3 is past its own 5 s offset, and
        // the second click seeks to 60 s.
        skip.performClick();
        advance(5_500);
        skip.performClick();
        // 31 s more ends about 1 s into the post-roll, so the expected sequence stops at ad4's
        // startLinear.
        advance(31_000);

        assertEquals(Arrays.asList(50_000L, 60_000L), values("seekTo", e -> e.getLongProperty("seekPositionLong")));
        // ad1 played through, and ad2 and ad3 were both skipped.
        assertEquals(Arrays.asList(false, true, true), values("adCompleted", e -> insight(e).getAdsAdSkipped()));
        String ad = "startAd adStarted startLinear endLinear adCompleted endAd ";
        String pod = "adBreakStarted startAdBreak " + ad;
        String end = "endAdBreak adBreakCompleted ";
        assertEquals(pod + end + pod + ad + end + "adBreakStarted startAdBreak startAd adStarted startLinear ",
                String.join(" ", adEventTypes(events)) + " ");
        assertTrue(videoView.getCurrentPositionLong() > 90_000);
    }

    @Test
    public void skipNowBelongsToTheAdOnScreen() {
        // ad2 skippable after 2 s, ad3 after 5 s, the post-roll ad4 at once; none is clicked at skip-now.
        String ad2 = "adId=\"AD2-ISCI\">\n         <Linear";
        String ad4 = "adId=\"AD4-ISCI\">\n         <Linear";
        bodies.put("/vmap/vod.xml", resource("vmap/vod.xml").replace(ad2, ad2 + " skipoffset=\"00:00:02\"")
                .replace(ad4, ad4 + " skipoffset=\"00:00:00\""));
        startVod();
        // At 43 s the playhead is 3 s into ad2, which became skippable at 2 s.
        advance(43_000);
        TextView skip = videoView.findViewById(R.id.text_ad_skip);
        assertEquals("Skip Ad", skip.getText().toString());
        // ad3 counts down: ad2's skip-now is gone.
        advance(8_000);
        assertEquals("You can skip in 4 seconds", skip.getText().toString());
        assertFalse(skip.hasFocus());
        // A click during the countdown must not emit "skipAd".
        skip.performClick();
        idle();
        assertNull(first("skipAd"));
        advance(5_000);
        assertEquals("Skip Ad", skip.getText().toString());
        // ad4 is skippable from its first update, and its skip goes to its own end.
        advance(35_000);
        skip.performClick();
        idle();
        assertEquals(100_000L, first("skipAd").getLongProperty("seekPositionLong"));
    }

    @Test
    public void job13_progressCarriesContentOnlyDurationAndPosition() {
        startVod();
        List<Event> passed = new ArrayList<>();
        videoView.getEventEmitter().on("progress", passed::add);
        // The duration reported is content only (60 s), although the stitched stream lasts 100 s.
        assertEquals(60_000L, first("videoDurationChanged").getLongProperty("durationLong"));

        // 9 s into the pre-roll only "adProgress" has fired, and it carries ad1's 10 s duration.
        advance(9_000);
        assertTrue(passed.isEmpty());
        Event adProgress = last("adProgress");
        assertEquals("ad1", adProgress.properties.get("adId"));
        assertEquals(10_000L, adProgress.getLongProperty("durationLong"));

        // At stitched 20 s the playhead stays absolute, while the progress bar shows content time:
        // 20 − 10 s of pre-roll = 10 s, with 20 ms tolerance.
        advance(11_000);
        Event progress = passed.get(passed.size() - 1);
        assertEquals(20_000L, progress.getLongProperty("playheadPositionLong"));
        assertEquals(10_000, progress.getLongProperty("progressBarPlayheadPositionLong"), 20);
        assertEquals(60_000L, progress.getLongProperty("durationLong"));
        assertEquals(60_000L, progress.getLongProperty("maxPositionLong"));

        // At 45 s the duration is the mid-roll pod's 20 s rather than ad2's 10 s, and the bar
        // position is 45 − 40 = 5 s into the pod.
        advance(25_000);
        adProgress = last("adProgress");
        assertEquals(45_000L, adProgress.getLongProperty("playheadPositionLong"));
        assertEquals("ad2", adProgress.properties.get("adId"));
        assertEquals(20_000L, adProgress.getLongProperty("durationLong"));
        assertEquals(5_000, adProgress.getLongProperty("progressBarPlayheadPositionLong"), 20);

        advance(56_000);
        Event completed = first("completed");
        assertEquals(60_000L, completed.getLongProperty("durationLong"));
        assertEquals(60_000L, completed.getLongProperty("progressBarPlayheadPositionLong"));
    }

    @Test
    public void job15_adPausedAndAdResumedCarryTheAd() {
        startVod();
        // The first pause falls 3 s into ad1; the second, at about 16 s, falls in content, so only
        // one adPaused and one adResumed are expected.
        advance(3_000);
        videoView.pause();
        advance(1_000);
        videoView.start();
        advance(13_000);
        videoView.pause();
        advance(1_000);
        videoView.start();
        advance(500);

        assertEquals(1, all("adPaused").size());
        assertEquals(1, all("adResumed").size());
        for (Event event : Arrays.asList(first("adPaused"), first("adResumed"))) {
            assertEquals("ad1", event.properties.get("adId"));
            assertEquals("Pre-roll ad", event.properties.get("adTitle"));
        }
    }

    @Test
    public void job16_streamEndingInsideThePostRollStillCompletesTheAd() {
        bodies.put("/content/media.m3u8",
                playlist(9, true).replace("#EXT-X-ENDLIST", "#EXTINF:5.0,\nsegment9.ts\n#EXT-X-ENDLIST"));
        startVod();
        advance(96_000);

        // Takes the events from "completed" onward, where the post-roll's closing events must
        // appear.
        List<Event> atEnd = events.subList(events.indexOf(first("completed")), events.size());
        List<String> types = adEventTypes(atEnd);
        // Natural-order sorting makes the check ignore the order in which the closing events were
        // emitted.
        types.sort(null);
        assertEquals(Arrays.asList("adBreakCompleted", "adCompleted", "endAd", "endAdBreak", "endLinear"), types);
        assertEquals("ad4", last("adCompleted").properties.get("adId"));
        Event beacon = last("sendTrackingBeacon");
        // The final COMPLETE beacon for ad4 must come after "completed", not before it.
        assertTrue(atEnd.contains(beacon));
        assertEquals(TrackingType.COMPLETE, beacon.properties.get("vastTrackingType"));
        assertEquals("ad4", ((Ad<?>) beacon.properties.get("ssaiAd")).getId());
        awaitRequest("/track/ad4/complete");
    }

    @Test
    public void job18_adViewableImpressionAfterTwoSecondsOnScreen() {
        startVod();
        advance(1_000);
        // The viewable impression needs 2 s on screen, so the test idles until it arrives instead
        // of asserting at 1 s.
        idleUntil(() -> first("adViewableImpression") != null);
        AdInsight viewable = insight(first("adViewableImpression"));
        assertEquals("ad_viewable_impression", viewable.getEventName());
        assertEquals("Pre-roll ad", viewable.getAdsAdTitle());
    }
}
