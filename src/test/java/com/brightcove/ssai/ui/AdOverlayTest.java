/*
 * Checks the overlay shown while ads play. It covers countdown texts derived from the pod and ad
 * ends, the ad media controller being swapped in and restored, Learn More visibility and
 * click-through, and how taps and keys show the controls. adProgress emits synthetic progress
 * events so the countdown and stall rules can be tested at exact positions. Positions follow the
 * vod.xml timeline: a 10000 pre-roll of one ad, and a 40000 to 60000 mid-roll of two ads.
 */
package com.brightcove.ssai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.MediaControllerConfig;
import com.brightcove.ssai.R;
import com.brightcove.ssai.SSAIComponent;
import com.brightcove.ssai.SsaiTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AdOverlayTest extends SsaiTestBase {

    private TextView text(int id) {
        return videoView.findViewById(id);
    }

    private void key(int action, int code) {
        videoView.dispatchKeyEvent(new KeyEvent(action, code));
        idle();
    }

    /**
     * Emits adProgress carrying only a playheadPositionLong, so the countdown and stall logic see
     * exactly this position.
     */
    private void adProgress(long position) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPositionLong", position);
        videoView.getEventEmitter().emit("adProgress", properties);
        idle();
    }

    @Test
    public void job11_adOverlayDuringThePreRoll() {
        startVod();
        advance(2000);
        TextView countdown = text(R.id.text_ad_countdown);
        // At 2000 the pod ends 8000 later, hence 8 seconds. The pre-roll pod holds one ad, whose
        // own remaining time is also 0:08.
        assertEquals("Your video will resume in 8 seconds", countdown.getText().toString());
        assertEquals("Ad 1 of 1", text(R.id.text_ad_number_countdown).getText().toString());
        assertEquals("0:08", text(R.id.text_single_ad_duration_countdown).getText().toString());
        // VOD shows every counter.
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.VISIBLE, text(R.id.text_ad_number_countdown).getVisibility());
        assertEquals(View.VISIBLE, text(R.id.text_single_ad_duration_countdown).getVisibility());
        MediaControllerConfig adBar = (MediaControllerConfig) first("setMediaControllerConfig")
                .properties.get("mediaControllerConfig");
        assertEquals(R.layout.default_ssai_ad_media_controller, adBar.getLayoutId());
        // The ad bar's initial duration is the pre-roll pod's 10000.
        assertEquals(10000, adBar.getInitialDuration());

        // A tap on the overlay shows, then hides the controls.
        BrightcoveMediaController controller = videoView.getBrightcoveMediaController();
        assertFalse(controller.isShowing());
        // The tap target is the countdown's parent view.
        View overlay = (View) countdown.getParent();
        overlay.performClick();
        idle();
        assertTrue(controller.isShowing());
        assertNotNull(first("Ad Clicked"));
        overlay.performClick();
        // A second tap hides the controls again.
        assertFalse(controller.isShowing());

        // A key shows them.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(controller.isShowing());

        // Learn More opens the click-through.
        TextView learnMore = text(R.id.text_ad_learn_more);
        assertEquals(View.VISIBLE, learnMore.getVisibility());
        learnMore.performClick();
        idle();
        assertNotNull(first("clickLinearCreative").properties.get("creativeClicks"));
        // The click-through URL for ad1 is started as an activity.
        assertEquals(base + "/click/ad1",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        assertNull(first("willResumeContent"));
        // 7500 more puts playback 500 before the pod's end. That truncates to 0 seconds, so the
        // text reads now and willResumeContent is sent.
        advance(7500);
        assertEquals("Your video will resume now", countdown.getText().toString());
        assertNotNull(first("willResumeContent"));

        advance(1000);
        // After the pod ends, the overlay views are removed, and the content bar is restored with
        // the 60000 content length and layout id 0.
        assertNull(text(R.id.text_ad_countdown));
        assertNull(text(R.id.text_ad_number_countdown));
        MediaControllerConfig contentBar = (MediaControllerConfig) first("restoreDefaultMediaController")
                .properties.get("mediaControllerConfig");
        assertEquals(60000, contentBar.getInitialDuration());
        assertEquals(0, contentBar.getLayoutId());
    }

    @Test
    public void midRollCountersAndKeysWhileSkipHasFocus() {
        startVod();
        advance(55500);
        // Second ad of the mid-roll pod 40-60 s: counts run relative to the pod and to the ad.
        assertEquals("Your video will resume in 4 seconds", text(R.id.text_ad_countdown).getText().toString());
        assertEquals("Ad 2 of 2", text(R.id.text_ad_number_countdown).getText().toString());
        assertEquals("0:04", text(R.id.text_single_ad_duration_countdown).getText().toString());

        TextView skip = text(R.id.text_ad_skip);
        assertTrue(skip.hasFocus());
        // Cleared so first sees only what the keys produce. The center key while skip has focus
        // and a left key down both send no showMediaControls; only the left key's release sends
        // it.
        events.clear();
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNull(first("showMediaControls"));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNotNull(first("showMediaControls"));
        assertTrue(videoView.getBrightcoveMediaController().isShowing());
    }

    @Test
    public void learnMoreHiddenWithoutClicksAndOnTv() {
        // Serves a copy of vod.xml, with every VideoClicks block removed, under a new path, so its
        // ads have no click-throughs.
        bodies.put("/vmap/t3-noclicks.xml",
                resource("vmap/vod.xml").replaceAll("(?s)<VideoClicks>.*?</VideoClicks>", ""));
        SSAIComponent component = new SSAIComponent(activity, videoView);
        component.processVideo(base + "/vmap/t3-noclicks.xml");
        component.start();
        awaitEvent("didPlay");
        advance(1000);
        assertNotNull(text(R.id.text_ad_countdown));
        assertEquals(View.GONE, text(R.id.text_ad_learn_more).getVisibility());

        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        // In television UI mode, Learn More stays hidden even for vod.xml, whose ads have clicks.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        events.clear();
        component.processVideo(base + "/vmap/vod.xml");
        awaitEvent("didPlay");
        advance(1000);
        assertNotNull(text(R.id.text_ad_countdown));
        assertEquals(View.GONE, text(R.id.text_ad_learn_more).getVisibility());
    }

    @Test
    public void stallAndCountdownRules() {
        startVod();
        advance(1000);
        TextView countdown = text(R.id.text_ad_countdown);
        // The same position read five times in a row is a stall; four times is not.
        for (int i = 0; i < 4; i++) {
            adProgress(2000);
        }
        // 10000 minus 2000 is 8 seconds, and four equal reads are not yet a stall.
        assertEquals("Your video will resume in 8 seconds", countdown.getText().toString());
        adProgress(2000);
        assertEquals("Ad is buffering…", countdown.getText().toString());
        // A new position ends it; seconds are truncated, with the singular form for one.
        adProgress(9000);
        // 10000 minus 9000 leaves exactly 1000.
        assertEquals("Your video will resume in 1 second", countdown.getText().toString());
        events.clear();
        adProgress(9001);
        // 9001 leaves 999, which truncates to 0, so the text reads now and a single
        // willResumeContent follows.
        assertEquals("Your video will resume now", countdown.getText().toString());
        idle();
        assertEquals(1, all("willResumeContent").size());
        // A stall wins over "now".
        for (int i = 0; i < 4; i++) {
            adProgress(9001);
        }
        // The earlier 9001 read plus these four make five equal reads, which is enough for a
        // stall.
        assertEquals("Ad is buffering…", countdown.getText().toString());
    }
}
