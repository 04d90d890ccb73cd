/*
 * Exercises SSAISourceSelector.selectSource on hand-built videos, with no network or player.
 * source() takes the delivery type from the URL, stores an HLS version under ext_x_version and
 * sets a vmap property when asked; only sources with that property can win. The tests remove vmap
 * from the preferred sources one by one to walk down the order. They also check that a video with
 * no usable source throws NoSourceFoundException.
 */
package com.brightcove.ssai.controller;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.junit.Test;

/** Which source carries the VMAP request: DASH, then HLS 5, 4, any; https first; VMAP required. */
public class SSAISourceSelectorTest {

    private final SSAISourceSelector selector = new SSAISourceSelector();

    private static Source source(String url, String hlsVersion, boolean vmap) {
        // DeliveryType.fromUrl picks the type from the URL's extension, so .mpd gives DASH and
        // .mp4 gives MP4.
        Source source = new Source(url, DeliveryType.fromUrl(url));
        if (hlsVersion != null) {
            source.getProperties().put("ext_x_version", hlsVersion);
        }
        if (vmap) {
            // Its value is never read by these tests; only its presence counts.
            source.getProperties().put("vmap", "https://vmap.test/v");
        }
        return source;
    }

    private static Video video(DeliveryType type, Source... sources) {
        Video video = new Video();
        video.getSourceCollections().put(type, new SourceCollection(type, sources));
        return video;
    }

    @Test
    public void prefersDashThenHlsVersion5Then4ThenAny() throws Exception {
        Source any = source("http://a.test/any.m3u8", "3", true);
        Source v4 = source("http://a.test/v4.m3u8", "4", true);
        Source v5 = source("http://a.test/v5.m3u8", "5", true);
        Video video = video(DeliveryType.HLS, any, v4, v5);
        // v5 wins though listed last, so version outranks list order.
        assertSame(v5, selector.selectSource(video));
        v5.getProperties().remove("vmap");
        assertSame(v4, selector.selectSource(video));
        v4.getProperties().remove("vmap");
        // Version 3 is chosen only after both higher versions have lost vmap.
        assertSame(any, selector.selectSource(video));

        Source dashWithoutVmap = source("http://a.test/d.mpd", null, false);
        video.getSourceCollections().put(DeliveryType.DASH, new SourceCollection(DeliveryType.DASH, dashWithoutVmap));
        // A DASH source without vmap is skipped, and the HLS source still wins.
        assertSame(any, selector.selectSource(video));
        Source dash = source("http://a.test/d2.mpd", null, true);
        video.getSourceCollections().get(DeliveryType.DASH).getSources().add(dash);
        // DASH with vmap beats every HLS source.
        assertSame(dash, selector.selectSource(video));
    }

    @Test
    public void httpsWinsAmongSourcesWithVmapElseTheFirst() throws Exception {
        Source httpsWithoutVmap = source("https://a.test/0.m3u8", "5", false);
        Source first = source("http://a.test/1.m3u8", "5", true);
        Source second = source("http://a.test/2.m3u8", "5", true);
        Source https = source("https://a.test/3.m3u8", "5", true);
        // https without vmap is passed over; among the http sources the first listed wins.
        assertSame(first, selector.selectSource(video(DeliveryType.HLS, httpsWithoutVmap, first, second)));
        // The first https source with vmap wins over the earlier http ones and over a later https
        // one.
        assertSame(https, selector.selectSource(video(DeliveryType.HLS, first, second, https, source("https://a.test/4.m3u8", "5", true))));
    }

    @Test
    public void noSourceWithVmapIsRefused() {
        // No source collections at all.
        assertThrows(NoSourceFoundException.class, () -> selector.selectSource(new Video()));
        assertThrows(NoSourceFoundException.class, () -> selector.selectSource(
                video(DeliveryType.HLS, source("https://a.test/x.m3u8", "5", false))));
        // MP4 with vmap is refused; only DASH and HLS qualify.
        assertThrows(NoSourceFoundException.class, () -> selector.selectSource(
                video(DeliveryType.MP4, source("https://a.test/x.mp4", null, true))));
    }
}
