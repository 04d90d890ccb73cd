/*
 * Checks SSAILiveDetector.isLive against URL shape and duration properties. The helper builds a
 * Video with at most one duration property.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brightcove.player.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live: no duration (unset, -1 or 0) and an HLS URL ending in _ssai?.m3u8, query and case aside. */
@RunWith(RobolectricTestRunner.class)
public class SSAILiveDetectorTest {

    /**
     * A null key leaves both duration properties unset; otherwise the given value is stored as a
     * long under that key.
     */
    private static boolean live(String url, String durationKey, long duration) {
        Video video = Video.createVideo(url);
        if (durationKey != null) {
            video.getProperties().put(durationKey, duration);
        }
        return SSAILiveDetector.isLive(video);
    }

    @Test
    public void liveOnlyForSsaiHlsUrlWithoutDuration() {
        assertTrue(live("https://h.test/x_ssai1.m3u8", null, 0));
        // Uppercase scheme, host and extension still count as live, and a query ending in ".m3u8"
        // changes nothing.
        assertTrue(live("HTTP://H.TEST/X_SSAI2.M3U8?token=a.m3u8", "durationLong", -1));
        assertTrue(live("http://h.test/x_ssai1.m3u8", "duration", 0));
        // A positive durationLong makes the stream not live, even with a matching URL.
        assertFalse(live("http://h.test/x_ssai1.m3u8", "durationLong", 60_000));
        // "_ssai12" is rejected where "_ssai1" passes.
        assertFalse(live("http://h.test/x_ssai12.m3u8", null, 0));
        assertFalse(live("http://h.test/x.m3u8", null, 0));
        // A non-HTTP scheme and a DASH ".mpd" URL both fail the check.
        assertFalse(live("ftp://h.test/x_ssai1.m3u8", null, 0));
        assertFalse(live("http://h.test/x_ssai1.mpd", null, 0));
    }

    @Test
    public void durationLongDecidesOverDuration() {
        // Setting durationLong to 0 means live even though duration is 5000, and the reverse
        // setting means not live, so durationLong decides.
        Video video = Video.createVideo("http://h.test/x_ssai1.m3u8");
        video.getProperties().put("durationLong", 0L);
        video.getProperties().put("duration", 5000);
        assertTrue(SSAILiveDetector.isLive(video));
        video.getProperties().put("durationLong", 5000L);
        video.getProperties().put("duration", 0);
        assertFalse(SSAILiveDetector.isLive(video));
    }
}
