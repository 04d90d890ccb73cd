/*
 * Tests live SSAI, where ad pods are announced by TXXX text frames carrying VMAP XML that are fed
 * into the display at chosen positions. The helpers build that XML: vmap wraps a Player extension
 * around ad breaks, timing gives the pod's duration and time left, options sets ClientOptions
 * flags, slate makes a placeholder break and ad a single 10 s VAST ad tracked on the local server.
 * job20 plays the 30 s live playlist and checks the timeline, countdown views and beacons as
 * frames arrive. podStartFromTimingData calls TimedAdPodMapper directly on a 120 s window.
 */
package com.brightcove.ssai.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.event.Event;
import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.R;
import com.brightcove.ssai.SSAIComponent;
import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveTest extends SsaiTestBase {

    /**
     * player goes inside the Player extension; the ad breaks follow it directly inside vmap:VMAP.
     */
    private static String vmap(String player, String adBreaks) {
        return "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                + "<vmap:Extensions><vmap:Extension><Player>" + player + "</Player></vmap:Extension>"
                + "</vmap:Extensions>" + adBreaks + "</vmap:VMAP>";
    }

    /**
     * Both values are in milliseconds; the pod start follows from them as position - (duration -
     * remaining).
     */
    private static String timing(int durationMs, int remainingMs) {
        return "<TimingData adBreakDurationMs=\"" + durationMs + "\" adBreakRemainingMs=\"" + remainingMs + "\"/>";
    }

    /** ClientOptions; flags: number of remaining ads, ad break remaining time, ad remaining time, client-only tracking. */
    private static String options(String flags) {
        // Each flag is the character at its position, T for true and anything else false; e.g.
        // TFFT shows only the remaining-ads count and keeps client-only tracking. flags needs at
        // least four characters.
        return "<ClientOptions showNumberOfRemainingAds=\"" + (flags.charAt(0) == 'T')
                + "\" showAdBreakRemainingTime=\"" + (flags.charAt(1) == 'T')
                + "\" showAdRemainingTime=\"" + (flags.charAt(2) == 'T')
                + "\" clientOnlyTracking=\"" + (flags.charAt(3) == 'T') + "\"/>";
    }

    private static String slate(int durationMs) {
        // A placeholder break with a duration but no AdSource.
        return "<vmap:AdBreak><vmap:Extensions><vmap:Extension><AdSourcePlaceholder durationMs=\""
                + durationMs + "\"/></vmap:Extension></vmap:Extensions></vmap:AdBreak>";
    }

    /** A break with one 10 s ad, live1, tracked at {BASE}/track/live1/EVENT. */
    private String ad() {
        // Quartile and complete URLs only, so at most four beacons per play of the ad.
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[] {"firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            tracking.append("<Tracking event=\"").append(event).append("\">").append(base)
                    .append("/track/live1/").append(event).append("</Tracking>");
        }
        return "<vmap:AdBreak><vmap:AdSource><vmap:VASTAdData><VAST version=\"4.1\"><Ad id=\"live1\"><InLine>"
                + "<AdTitle>Live ad</AdTitle><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>";
    }

    private void frame(long positionMs, String value) {
        // positionMs is the frame's place in the stream; idle lets the main looper handle the
        // frame before the test asserts.
        videoView.getVideoDisplay().onTextInformationFrame(new TextInformationFrame("TXXX", value), positionMs);
        idle();
    }

    private static String spans(AdPod pod) {
        StringBuilder text = new StringBuilder();
        for (AdBreak adBreak : pod.getAdBreakList()) {
            // Lists each break as "slate" or "ad" with its absolute start and end in ms, e.g.
            // "slate 5000-15000 slate 15000-25000"; trim drops the leading space.
            text.append(adBreak.isSlate() ? " slate " : " ad ").append(adBreak.getAbsoluteStartPosition())
                    .append('-').append(adBreak.getAbsoluteEndPosition());
        }
        return text.toString().trim();
    }

    private int visibility(int id) {
        return videoView.findViewById(id).getVisibility();
    }

    @Test
    public void job20_liveStreamWithTimedAdPods() {
        SSAIComponent component = new SSAIComponent(activity, videoView);
        component.processVideo(Video.createVideo(base + "/live/stream_ssai1.m3u8"));
        component.start();
        awaitEvent("didPlay");
        Timeline timeline = (Timeline) first("adDataReady").properties.get("vmapTimeline");
        // The 30 s live playlist gives a dynamic timeline whose total and content lengths are both
        // 30 s before any pod.
        assertEquals(Timeline.Type.DYNAMIC, timeline.getType());
        assertEquals(30000, timeline.getTotalLength());
        assertEquals(30000, timeline.getContentLength());

        // A 20 s pod announced at its start: a 10 s placeholder and 10 s unfilled, both slates.
        advance(4000);
        // At 5 s, with 20 s of 20 s left, the pod spans 5-25 s; content drops to 30 - 20 = 10 s.
        frame(5000, vmap(options("TFFT") + timing(20000, 20000), slate(10000)));
        assertEquals(1, timeline.getAdPods().size());
        assertEquals("slate 5000-15000 slate 15000-25000", spans(timeline.getAdPods().get(0)));
        assertEquals(10000, timeline.getContentLength());
        // Inside the pod, the views follow the TFFT flags: the number countdown shows, the break
        // and ad timers are hidden.
        advance(2000);
        assertEquals(View.GONE, visibility(R.id.text_ad_countdown));
        assertEquals(View.VISIBLE, visibility(R.id.text_ad_number_countdown));
        assertEquals(View.GONE, visibility(R.id.text_single_ad_duration_countdown));

        // A later frame of the same pod brings the ad for the placeholder.
        frame(6000, vmap(options("FTFT") + timing(20000, 19000), ad()));
        assertEquals("ad 5000-15000 slate 15000-25000", spans(timeline.getAdPods().get(0)));
        assertEquals(View.VISIBLE, visibility(R.id.text_ad_countdown));
        assertEquals(View.GONE, visibility(R.id.text_ad_number_countdown));
        // Five more seconds pass 7.5 s and 10 s, the quarter and half points of the ad's 5-15 s
        // span.
        advance(5000);
        awaitRequest("/track/live1/midpoint");
        assertTrue(requests.contains("/track/live1/firstQuartile"));

        // clientOnlyTracking=false: the beacons go out as events but are no longer requested.
        frame(11000, vmap(options("FFTF") + timing(20000, 14000), ad()));
        assertEquals(View.GONE, visibility(R.id.text_ad_countdown));
        assertEquals(View.VISIBLE, visibility(R.id.text_single_ad_duration_countdown));
        // Through 16 s, past the third quartile and the 15 s end: four beacon events, but only the
        // two from before 11 s reached the server.
        advance(5000);
        assertEquals(4, all("sendTrackingBeacon").stream()
                .filter(e -> e.properties.get("ssaiAd") != null
                        && "live1".equals(((com.brightcove.ssai.ad.Ad<?>) e.properties.get("ssaiAd")).getId()))
                .count());
        assertEquals(2, requestsStartingWith("/track/live1/").size());

        // The playable window moves on.
        Map<String, Object> window = new HashMap<>();
        // A window starting at 20 s and lasting 40 s makes the total 20 + 40 = 60 s, and content
        // 60 - 20 = 40 s once the 20 s pod is taken out.
        window.put("durationLong", -1L);
        window.put("minPositionLong", 20000L);
        window.put("liveWindowDurationLong", 40000L);
        videoView.getEventEmitter().emit("videoDurationChanged", window);
        idle();
        assertEquals(60000, timeline.getTotalLength());
        assertEquals(40000, timeline.getContentLength());

        // A second pod, 30-40 s: content after it leaves out the time of both pods.
        advance(14000);
        // A second pod, from a frame whose time left equals its 10 s duration, so it spans 30-40
        // s.
        frame(30000, vmap(options("FFTF") + timing(10000, 10000), ad()));
        advance(15000);
        List<Event> progress = all("progress");
        // About 45 s of stream, less the 20 s and 10 s pods, gives 15 s of content, within 500 ms.
        assertEquals(15000, progress.get(progress.size() - 1).getLongProperty("progressBarPlayheadPositionLong"), 500);

        // stop clears the pods and sets the total length back to 0.
        videoView.getEventEmitter().emit("stop");
        idle();
        assertTrue(timeline.getAdPods().isEmpty());
        assertEquals(0, timeline.getTotalLength());
    }

    @Test
    public void podStartFromTimingData() throws Exception {
        // A dynamic timeline over a 0-120 s window, with no playback.
        Timeline timeline = TimelineFactory.create(SSAIWrapper.createWithDynamicTimeline(new Video()));
        timeline.updatePlayableWindow(0, 120000);
        TimedAdPodMapper mapper = new TimedAdPodMapper(timeline);
        // 30 s with 20 s left at 70 s: the pod began at 60 s. Breaks run end to end, placeholders
        // round to whole seconds, and a slate fills the rest.
        AdPod pod = mapper.apply(parse(vmap(timing(30000, 20000), slate(9600) + slate(10400))), 70000L);
        // Start 70000 - (30000 - 20000) = 60000; 9600 and 10400 ms both round to 10000, leaving 10
        // s for the closing slate.
        assertEquals("slate 60000-70000 slate 70000-80000 slate 80000-90000", spans(pod));
        // Registers the pod as known, so later starts can snap to it.
        timeline.notifyTimedAdPodFound(pod);
        // A start less than 500 ms from a known pod's start snaps to it.
        assertEquals(60000, mapper.apply(parse(vmap(timing(30000, 10499), "")), 80000L).getAbsoluteStartPosition());
        // 10500 left gives 60500, a full 500 ms away: no snap, and with no breaks the whole 30 s
        // is one slate.
        assertEquals("slate 60500-90500", spans(mapper.apply(parse(vmap(timing(30000, 10500), "")), 80000L)));
        // Without timing data the pod starts at the playhead and nothing is added.
        assertEquals("slate 1000-6000", spans(mapper.apply(parse(vmap(options("TTTT"), slate(5000))), 1000L)));
        // A negative playhead yields an empty pod even with timing data.
        assertTrue(mapper.apply(parse(vmap(timing(30000, 20000), slate(5000))), -1L).isEmpty());
    }

    private static VMAP parse(String xml) throws Exception {
        // parse() must run before the VMAP is passed to the mapper.
        VMAP vmap = new VMAP(xml);
        vmap.parse();
        return vmap;
    }
}
