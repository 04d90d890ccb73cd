/*
 * Checks that SSAIThumbnailDocumentCreatorWrapper turns seek-bar content positions into
 * stitched-stream positions before asking the document it wraps. The timeline comes from the
 * vmapTimeline property of the adDataReady event. The wrapped creator is a lambda returning an
 * anonymous ThumbnailDocument that records every position it is asked for. Two content positions
 * are looked up, and the recorded list must show each one shifted by all the ad time placed before
 * it.
 */
package com.brightcove.ssai.ui;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.SSAIComponent;
import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.timeline.Timeline;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailWrapperTest extends SsaiTestBase {

    // Job 22: a host wraps its thumbnail creator with the timeline from adDataReady; lookups by
    // seek-bar (content) position reach the player's document at the stitched stream position.
    @Test
    public void job22_thumbnailLookupUsesAbsolutePosition() {
        // Only the parsed timeline is needed, so the test waits for adDataReady rather than for
        // playback.
        new SSAIComponent(activity, videoView).processVideo(base + "/vmap/vod.xml");
        awaitEvent("adDataReady");
        Timeline timeline = (Timeline) first("adDataReady").properties.get("vmapTimeline");
        List<Long> asked = new ArrayList<>();
        // The lambda receives the list given to createThumbnailDocument. get always answers with
        // its first entry, because only the positions asked for are checked.
        ThumbnailDocument document = new SSAIThumbnailDocumentCreatorWrapper(list -> new ThumbnailDocument() {
            @Override
            public TimedThumbnail get(long positionMs) {
                asked.add(positionMs);
                return list.get(0);
            }

            @Override
            public List<TimedThumbnail> getAll() {
                return list;
            }
        }, timeline).createThumbnailDocument(List.of(new TimedThumbnail(0, 100_000, Uri.parse(base + "/t.jpg"))));
        // Expected trace: 5 000 + 10 000 = 15 000, then 35 000 + 10 000 + 20 000 = 65 000,
        // recorded in call order.
        document.get(5_000);
        document.get(35_000);
        // Content 5 s is after the 10 s pre-roll; content 35 s is also after the 20 s mid-roll.
        assertEquals(List.of(15_000L, 65_000L), asked);
    }
}
