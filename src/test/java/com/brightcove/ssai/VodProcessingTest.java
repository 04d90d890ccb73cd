/*
 * Drives SSAIComponent end to end against the local server and checks the recorded events and
 * requests. Each test builds a component on videoView and hands it a VMAP URL, inline VMAP XML or
 * a Video. It then waits for didSetVideo, didPlay or an error and checks the rewritten source,
 * duration, markers and timeline. vod.xml describes 100 s of stream: 60 s of content and pods at
 * 0-10, 40-60 and 90-100 s, so its one content marker falls at 30 s. Catalog is a shared singleton
 * and is cleared after every test.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.Timeline;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 1-7 and 19: registering, processing a VOD in its three forms, targeting, refresh, errors. */
public class VodProcessingTest extends SsaiTestBase {

    @After
    public void dropCatalog() {
        // Clears the shared Catalog instance, so a video added in job7 can't answer lookups in a
        // later test.
        Catalog.setInstance(null);
    }

    /**
     * The vmap property is what makes a source eligible for SSAI selection.
     */
    private static Source source(String url, DeliveryType type, String vmap) {
        Source source = new Source(url, type);
        source.getProperties().put("vmap", vmap);
        return source;
    }

    /**
     * One HLS source whose vmap property points at the local vod.xml.
     */
    private Video vmapVideo() {
        Video video = new Video();
        video.getSourceCollections().put(DeliveryType.HLS, new SourceCollection(DeliveryType.HLS,
                source(base + "/orig/master.m3u8", DeliveryType.HLS, base + "/vmap/vod.xml")));
        return video;
    }

    private Video didSetVideo(int index) {
        // The index counts didSetVideo events in order of arrival; the video is in the "video"
        // property.
        return (Video) all("didSetVideo").get(index).properties.get("video");
    }

    /** Runs the action, waits for the next error event and returns it. */
    private Event nextError(Runnable action) {
        // Counts the errors first, so an earlier error can't satisfy the wait; the one at that
        // index is the first new error.
        int count = all("error").size();
        action.run();
        idleUntil(() -> all("error").size() > count);
        return all("error").get(count);
    }

    @Test
    public void job1_registerBothFormsAndFollowThePlayerToAnEndInsideAPod() {
        // This component is only constructed, never processed or started, so its registerPlugin
        // shows the event comes from construction alone.
        BaseVideoView other = new BaseVideoView(activity);
        List<Event> registered = new ArrayList<>();
        other.getEventEmitter().on("registerPlugin", registered::add);
        new SSAIComponent(activity, other);
        // The stream ends at 95 s, inside the post-roll ad4 (90-100 s).
        bodies.put("/content/media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:95.0,\ns.ts\n#EXT-X-ENDLIST\n");
        SSAIComponent component = new SSAIComponent(activity, videoView, 5000, 5000);
        component.processVideo(base + "/vmap/vod.xml");
        component.start();
        awaitEvent("didPlay");
        assertEquals("ssai", registered.get(0).properties.get("pluginName"));
        assertEquals("ssai", first("registerPlugin").properties.get("pluginName"));

        // 96 s of looper time plays past the 95 s end of the stream, so completion comes from the
        // player, not from the 100 s end of the timeline.
        advance(96_000);
        assertNotNull(first("completed"));
        boolean ad4Complete = false;
        for (Event beacon : all("sendTrackingBeacon")) {
            // Uses |= because many COMPLETE beacons arrive; one for ad4 is enough.
            ad4Complete |= beacon.properties.get("vastTrackingType") == TrackingType.COMPLETE
                    && ((Ad<?>) beacon.properties.get("ssaiAd")).getId().equals("ad4");
        }
        assertTrue(ad4Complete);
        List<String> types = eventTypes();
        // The pod is closed even though the stream ended inside it: adBreakCompleted is the last
        // recorded event, after completed.
        assertEquals("adBreakCompleted", types.get(types.size() - 1));
        // Three pods with four ads (one, two, one), every one closed.
        assertEquals(3, all("adBreakCompleted").size());
        assertEquals(4, all("endAd").size());
    }

    @Test
    public void job2_vodFromVideoWithVmapSource() {
        SSAIComponent component = new SSAIComponent(activity, videoView);
        component.updateAdTargetingValues(Map.of("seg", "a"));
        component.setNonce("n1");
        // The default selector would take the first HLS source, which has no VMAP.
        Video video = Video.createVideo(base + "/plain/master.m3u8");
        Source ssai = source(base + "/orig/master.m3u8?auth_token=tok", DeliveryType.HLS, base + "/vmap/vod.xml");
        video.getSourceCollections().get(DeliveryType.HLS).getSources().add(ssai);
        component.processVideo(video);
        awaitEvent("didSetVideo");

        // The targeting values and the nonce go into the VMAP query; givn carries the nonce.
        assertEquals(List.of("/vmap/vod.xml?seg=a&givn=n1"), requestsStartingWith("/vmap/"));
        Event ready = first("adDataReady");
        assertTrue(ready.properties.get("vmapResponse") instanceof VMAP);
        assertEquals(100_000, ((Timeline) ready.properties.get("vmapTimeline")).getTotalLength());
        assertSame(ssai, first("didSelectSource").properties.get("source"));
        assertFalse(videoView.getSourceController().getSourceSelector() instanceof SSAISourceSelector);
        // The URL is rewritten to the VMAP's content URI but keeps the original query, so
        // auth_token survives.
        assertEquals(base + "/content/master.m3u8?auth_token=tok", ssai.getUrl());
        // 60 s is the content length: 100 s of stream minus the 40 s of pods.
        assertEquals(60_000L, video.getDurationLong());
        List<?> thumbs = (List<?>) video.getProperties().get("previewThumbnailSources");
        assertEquals(base + "/thumbs/thumbnails.vtt", ((PreviewThumbnailFormat) thumbs.get(0)).getUri().toString());
        List<?> captions = (List<?>) video.getProperties().get("captionSources");
        assertEquals(base + "/captions/en.vtt", ((Pair<?, ?>) captions.get(0)).first.toString());
        assertEquals(List.of(30_000), first("setMarkers").properties.get("markerList"));
    }

    @Test
    public void job3_vodFromVmapUrl() {
        // The URL form builds its own Video and Source.
        new SSAIComponent(activity, videoView).processVideo(base + "/vmap/vod.xml");
        awaitEvent("didSetVideo");
        assertNotNull(first("adDataReady"));
        Source source = videoView.getCurrentSource();
        assertEquals(base + "/content/master.m3u8", source.getUrl());
        // The created source keeps the VMAP URL in its vmap property.
        assertEquals(base + "/vmap/vod.xml", source.getProperties().get("vmap"));
        assertEquals(60_000L, didSetVideo(0).getDurationLong());
        assertEquals(List.of(30_000), first("setMarkers").properties.get("markerList"));
    }

    // Job 4, and the parser issue's test: pre-roll, a mid-roll of two ads (one skippable with a
    // companion) and a post-roll, processed inline.
    @Test
    public void job4_inlineVmapTimeline() {
        // Inline XML needs no VMAP fetch, so a single idle is enough.
        new SSAIComponent(activity, videoView).processVideo(resource("vmap/vod.xml"), null);
        idle();
        Timeline timeline = (Timeline) first("adDataReady").properties.get("vmapTimeline");
        List<AdPod> pods = timeline.getAdPods();
        assertEquals(3, pods.size());
        // Start and end of each pod in stream milliseconds.
        long[][] bounds = {{0, 10_000}, {40_000, 60_000}, {90_000, 100_000}};
        int[] adCounts = {1, 2, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(bounds[i][0], pods.get(i).getAbsoluteStartPosition());
            assertEquals(bounds[i][1], pods.get(i).getAbsoluteEndPosition());
            // Each pod here holds a single AdBreak, so its ad count is read from the first.
            assertEquals(adCounts[i], pods.get(i).getAdBreakList().iterator().next().getAds().size());
        }
        // 45 s and 55 s fall in the two 10 s halves of the 40-60 s mid-roll.
        Ad<?> ad2 = pods.get(1).getAdAt(45_000);
        Ad<?> ad3 = pods.get(1).getAdAt(55_000);
        assertEquals("ad2", ad2.getId());
        assertEquals(10_000, ad2.getDuration());
        assertEquals(Ad.AD_NON_SKIPPABLE_OFFSET_VALUE, ad2.getSkipOffset());
        assertFalse(ad2.hasCompanions());
        assertEquals("ad3", ad3.getId());
        assertEquals(10_000, ad3.getDuration());
        assertEquals(5_000, ad3.getSkipOffset());
        assertTrue(ad3.hasCompanions());
        // In content time: the mid-roll starts at 40 s of stream, less the 10 s pre-roll, so 30 s.
        assertEquals(List.of(30_000L), timeline.getAdMarkerPositions());
        assertEquals(base + "/content/master.m3u8", videoView.getCurrentSource().getUrl());
        assertEquals(60_000L, didSetVideo(0).getDurationLong());
    }

    @Test
    public void job4_inlineVmapLicenseUrl() {
        SSAIComponent component = new SSAIComponent(activity, videoView);
        String xml = resource("vmap/vod.xml");
        // Of the four calls, plain XML and Widevine succeed, while PlayReady and a /cenc/ content
        // URI with no license fail; hence two events of each kind.
        component.processVideo(xml);
        component.processVideo(xml, "https://license.test/widevine");
        component.processVideo(xml, "https://license.test/playready");
        component.processVideo(xml.replace("/content/", "/cenc/"), null);
        idle();
        assertEquals(2, all("adDataReady").size());
        assertEquals(2, all("didSetVideo").size());
        // defaultUrl holds the license URL on the video and is absent when none was given.
        assertNull(didSetVideo(0).getProperties().get("defaultUrl"));
        assertEquals("https://license.test/widevine", didSetVideo(1).getProperties().get("defaultUrl"));
        // Each refusal reaches the caller as an error event.
        assertEquals(List.of("Unsupported DRM scheme: Playready",
                "License URL was null, but the content URL requires a license."),
                List.of(all("error").get(0).properties.get("errorMessage"), all("error").get(1).properties.get("errorMessage")));
    }

    @Test
    public void job5_processAndStartVideo() {
        new SSAIComponent(activity, videoView).processAndStartVideo(vmapVideo());
        awaitEvent("didPlay");
    }

    @Test
    public void job6_targetingValuesReplacedAndNonce() {
        SSAIComponent component = new SSAIComponent(activity, videoView);
        component.updateAdTargetingValues(Map.of("a", "1"));
        component.processVideo(base + "/vmap/vod.xml");
        awaitEvent("didSetVideo");
        // Replaces rather than merges: the second request carries only b=2; the nonce appears only
        // once it has been set.
        component.updateAdTargetingValues(Map.of("b", "2"));
        component.setNonce("n");
        component.processVideo(base + "/vmap/vod.xml");
        awaitRequest("/vmap/vod.xml?b=2&givn=n");
        assertEquals(List.of("/vmap/vod.xml?a=1", "/vmap/vod.xml?b=2&givn=n"), requestsStartingWith("/vmap/"));
    }

    @Test
    public void job7_refreshExpiredVideoFromCatalog() {
        SSAIComponent component = new SSAIComponent(activity, videoView);
        Video stale = new Video();
        stale.getProperties().put("id", "v1");
        // A manifestTimestamp of 0 marks the video for refresh; with no Catalog set, that refresh
        // fails with this error.
        stale.getProperties().put("manifestTimestamp", 0L);
        assertEquals("Catalog object is null. A non-null Catalog object is required.",
                nextError(() -> component.processVideo(stale)).properties.get("errorMessage"));

        Video fresh = new Video();
        fresh.getProperties().put("id", "v1");
        fresh.getProperties().put("referenceId", "r1");
        fresh.getSourceCollections().put(DeliveryType.DASH, new SourceCollection(DeliveryType.DASH,
                source(base + "/c.mpd", DeliveryType.DASH, base + "/vmap/vod.xml?dash")));
        fresh.getSourceCollections().put(DeliveryType.HLS, new SourceCollection(DeliveryType.HLS,
                source(base + "/c.m3u8", DeliveryType.HLS, base + "/vmap/vod.xml?hls")));
        new Catalog().addVideo(fresh);
        // By id, keeping only the preferred HLS sources (the selector would prefer DASH).
        stale.getProperties().put("preferredDeliveryType", DeliveryType.HLS);
        component.processVideo(stale);
        awaitEvent("didSetVideo");
        assertEquals(List.of("/vmap/vod.xml?hls"), requestsStartingWith("/vmap/"));
        // The stale Video itself is updated with the fetched sources, filtered to HLS.
        assertEquals(List.of(DeliveryType.HLS), new ArrayList<>(stale.getSourceCollections().keySet()));
        // By reference id.
        Video byReference = new Video();
        byReference.getProperties().put("referenceId", "r1");
        // Expired again, now with only a reference id, so the lookup goes by reference.
        byReference.getProperties().put("manifestTimestamp", 0L);
        component.processVideo(byReference);
        // Without a preferred delivery type the selector picks DASH, so the ?dash VMAP is
        // requested.
        awaitRequest("/vmap/vod.xml?dash");

        // Set to 0 again so the video is still due for refresh, but with neither id nor
        // referenceId it can't be looked up.
        byReference.getProperties().put("manifestTimestamp", 0L);
        byReference.getProperties().remove("referenceId");
        assertEquals("Either a Video ID or Reference ID property is required.",
                nextError(() -> component.processVideo(byReference)).properties.get("errorMessage"));
    }

    @Test
    public void job19_errors() {
        String vod = resource("vmap/vod.xml");
        // Variants of vod.xml, one without ContentURI and one without the postroll AdSource,
        // served under their own paths.
        bodies.put("/vmap/t1-nocontent.xml", vod.replaceAll("<ContentURI>.*</ContentURI>", ""));
        bodies.put("/vmap/t1-noadsource.xml",
                vod.replaceFirst("(?s)<vmap:AdSource id=\"postroll-source\".*</vmap:AdSource>", ""));
        SSAIComponent component = startVod();
        // At 1 s, still inside the 0-10 s pre-roll.
        advance(1000);
        // During the pre-roll an error also goes out as adError.
        Event error = nextError(() -> component.processVideo((Video) null));
        assertEquals("The Video object is null", error.properties.get("errorMessage"));
        Event adError = first("adError");
        assertEquals("The Video object is null", adError.properties.get("errorMessage"));
        assertNotNull(adError.properties.get("adInsights"));

        // No such resource, so the server answers 404 and the fetch fails with an IOException.
        error = nextError(() -> component.processVideo(base + "/vmap/missing.xml"));
        assertTrue(error.properties.get("error") instanceof IOException);
        error = nextError(() -> component.processVideo(base + "/vmap/t1-nocontent.xml"));
        assertEquals("Invalid Brightcove SSAI VMAP. Unable to find the content URI", error.properties.get("errorMessage"));
        error = nextError(() -> component.processVideo(base + "/vmap/t1-noadsource.xml"));
        assertTrue(error.properties.get("error") instanceof InvalidVMAPException);
        assertEquals("AdBreak does not contain AdSource", error.properties.get("errorMessage"));
        // The only source has no vmap property, so none can be selected.
        error = nextError(() -> component.processVideo(Video.createVideo(base + "/plain.m3u8")));
        assertEquals("No suitable source was found for playback.", error.properties.get("errorMessage"));
        // adError came once, for the first error only, and adDataReady only from startVod; none of
        // the failing calls produced ad data.
        assertEquals(1, all("adError").size());
        assertEquals(1, all("adDataReady").size());
    }
}
