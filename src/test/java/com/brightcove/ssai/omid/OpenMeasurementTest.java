/*
 * Drives a VOD stream through an open measurement tracker and checks two records of it: the calls
 * recorded on each created AdSession, and the callbacks heard by the tracker's listener. Sessions
 * collect in the static AdSession.CREATED list, which is cleared before every test so indexes
 * count only this test's sessions, one per ad as it plays. Each test starts the tracker before
 * startVod, then compares scripts, views, obstructions and event order against the vod.xml ads.
 */
package com.brightcove.ssai.omid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brightcove.ssai.R;
import com.brightcove.ssai.SsaiTestBase;
import com.iab.omid.library.brightcove.adsession.AdSession;
import com.iab.omid.library.brightcove.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;

import org.junit.Before;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenMeasurementTest extends SsaiTestBase {

    /**
     * Listener callbacks in arrival order: the lifecycle names plus each AdEventType's key, so
     * whole sequences can be compared.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void clearSessions() {
        AdSession.CREATED.clear();
    }

    /**
     * Builds the tracker on the shared videoView, attaches the recording listener and starts it,
     * so tracking is live before playback begins.
     */
    private OpenMeasurementTracker startTracker(OpenMeasurementTracker.Config config) {
        OpenMeasurementTracker tracker = new OpenMeasurementTracker.Factory("partner", "1.0", videoView)
                .with(config)
                .listener(new OpenMeasurementTracker.Listener() {
                    public void onStartTracking() { heard.add("startTracking"); }
                    public void onEvent(AdEventType event) { heard.add(event.key); }
                    public void onStoppedTracking() { heard.add("stoppedTracking"); }
                })
                .create();
        tracker.start();
        return tracker;
    }

    private static String bundledScript() throws Exception {
        // The path is read relative to the working directory, so the test must run from the module
        // root. The session's OMID JS must equal this bundled resource after UTF-8 decoding.
        return new String(Files.readAllBytes(Paths.get("src/main/res/raw/omsdk_v1.js")), "UTF-8");
    }

    @Test
    public void job21_sessionForAnAdWithVerifications() throws Exception {
        OpenMeasurementTracker tracker = startTracker(
                new OpenMeasurementTracker.Config().withVerificationScript(base + "/omid/config.js"));
        startVod();
        advance(1000);
        // After 1000 of playback only the pre-roll ad has begun, so exactly one session exists.
        assertEquals(1, AdSession.CREATED.size());
        AdSession session = AdSession.CREATED.get(0);
        List<VerificationScriptResource> scripts = session.getContext().getVerificationScriptResources();
        // The ad's own verification comes first, with its vendor key and parameters, and the
        // config's script is appended after it.
        assertEquals(2, scripts.size());
        assertEquals(base + "/omid/verify.js", scripts.get(0).getResourceUrl().toString());
        assertEquals("test.vendor-omid", scripts.get(0).getVendorKey());
        assertEquals("{\"ad\":\"ad1\"}", scripts.get(0).getVerificationParameters());
        assertEquals(base + "/omid/config.js", scripts.get(1).getResourceUrl().toString());
        assertEquals(bundledScript(), session.getContext().getOmidJs());
        assertEquals(videoView, session.getAdView());

        View overlay = new View(activity);
        tracker.addFriendlyObstruction(overlay, FriendlyObstructionPurpose.OTHER, "overlay");
        assertEquals(overlay, session.getObstructions().get(0).view);

        // 9500 more puts playback at 10500, past the pre-roll's end at 10000, so the session has
        // already finished before the emit.
        advance(9500);
        // An event after the session's end no longer reaches it.
        videoView.getEventEmitter().emit("bufferingStarted");
        idle();
        // The session gets start and loaded before the impression, and its media start carries the
        // ad's 10000 duration and a volume of 1.0. The listener reports loaded ahead of
        // startTracking instead, so the two orders are checked separately.
        assertEquals(Arrays.asList("start", "loaded", "impressionOccurred", "start 10000.0 1.0",
                "firstQuartile", "midpoint", "thirdQuartile", "complete", "finish"), session.calls);
        assertEquals(Arrays.asList("loaded", "startTracking", "impression", "start", "firstQuartile",
                "midpoint", "thirdQuartile", "complete", "stoppedTracking"), heard);
    }

    @Test
    public void adWithoutVerificationsAndNoConfig_userEventsUntilStop() throws Exception {
        OpenMeasurementTracker tracker = startTracker(new OpenMeasurementTracker.Config());
        startVod();
        // 41000 covers the pre-roll and the first second of the mid-roll ad at 40000, giving two
        // sessions. The pre-roll session keeps its ad's single verification even with no config
        // script.
        advance(41000);
        assertEquals(2, AdSession.CREATED.size());
        assertEquals(1, AdSession.CREATED.get(0).getContext().getVerificationScriptResources().size());
        AdSession session = AdSession.CREATED.get(1);
        // A session is still made for an ad with no verifications, and it carries the bundled
        // script.
        assertTrue(session.getContext().getVerificationScriptResources().isEmpty());
        assertEquals(bundledScript(), session.getContext().getOmidJs());

        // Cleared so that only the user events below are checked in heard.
        heard.clear();
        videoView.pause();
        advance(100);
        videoView.start();
        advance(100);
        videoView.getEventEmitter().emit("bufferingStarted");
        videoView.getEventEmitter().emit("bufferingCompleted");
        videoView.getPlayback().setVolume(0.5f);
        videoView.getEventEmitter().emit("enterFullScreen");
        videoView.getEventEmitter().emit("exitFullScreen");
        videoView.findViewById(R.id.text_ad_learn_more).performClick();
        idle();
        // Session calls carry arguments, such as the volume or the player state, while heard holds
        // only the event keys. contains is used because other calls interleave with these.
        for (String call : new String[] {"pause", "resume", "bufferStart", "bufferFinish", "volumeChange 0.5",
                "playerStateChange FULLSCREEN", "playerStateChange NORMAL", "adUserInteraction CLICK"}) {
            assertTrue(call + " in " + session.calls, session.calls.contains(call));
        }
        assertTrue(heard.containsAll(Arrays.asList("pause", "resume", "bufferStart", "bufferFinish",
                "volumeChange", "playerStateChange", "adUserInteraction")));

        // ad3 is skipped: its session ends at once.
        advance(14500);
        // 41200 played plus 14500 puts playback at 55700, inside ad3 (50000 to 60000), whose
        // session is the third one.
        videoView.findViewById(R.id.text_ad_skip).performClick();
        idle();
        AdSession skipped = AdSession.CREATED.get(2);
        int skip = skipped.calls.indexOf("skipped");
        // skipped must not be the first call, and finish must follow it at once.
        assertTrue(skipped.calls.toString(), skip > 0 && skipped.calls.get(skip + 1).equals("finish"));
        assertTrue(heard.contains("skipped"));

        // After stop() no session is made for the post-roll.
        tracker.stop();
        advance(40000);
        // The count stays at the three sessions for ad1 to ad3, although 40000 more reaches the
        // post-roll at 90000.
        assertEquals(3, AdSession.CREATED.size());
    }
}
