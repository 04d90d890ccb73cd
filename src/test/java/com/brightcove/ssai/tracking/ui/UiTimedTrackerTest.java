/*
 * Plays the vod.xml stream while performing user actions, then filters the tracking requests down
 * to user-action events to check that each went to the ad playing at the time. The first actions,
 * spread over 2000 to 4000, fall inside ad1's 0 to 10000. The skip comes after 52500 more, which
 * puts it in ad3. Pause and play during content must add nothing.
 */
package com.brightcove.ssai.tracking.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.ssai.R;
import com.brightcove.ssai.SsaiTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: user actions during an ad request that ad's matching tracking URLs, and only those. */
public class UiTimedTrackerTest extends SsaiTestBase {

    @Test
    public void job10_userActionsDuringAnAdSendItsTrackingUrls() {
        startVod();
        advance(2_000);
        videoView.pause();
        advance(500);
        videoView.start();
        advance(500);
        videoView.getEventEmitter().emit("enterFullScreen");
        advance(500);
        videoView.getEventEmitter().emit("exitFullScreen");
        advance(500);
        View learnMore = videoView.findViewById(R.id.text_ad_learn_more);
        assertEquals(View.VISIBLE, learnMore.getVisibility());
        learnMore.performClick();
        advance(52_500);
        videoView.findViewById(R.id.text_ad_skip).performClick();
        advance(5_000);
        // content: pausing sends nothing
        videoView.pause();
        advance(500);
        videoView.start();
        advance(26_000);
        // tracking requests go out one after another, so the post-roll's impression comes last
        awaitRequest("/track/ad4/impression");

        List<String> userActions = new ArrayList<>();
        for (String request : requestsStartingWith("/track/")) {
            // Only these events are kept, so impressions, quartiles and completes do not affect
            // the comparison.
            if (request.matches("/track/ad\\d/(pause|resume|skip|fullscreen|exitFullscreen|click)")) {
                userActions.add(request);
            }
        }
        assertEquals(Arrays.asList("/track/ad1/pause", "/track/ad1/resume", "/track/ad1/fullscreen",
                "/track/ad1/exitFullscreen", "/track/ad1/click", "/track/ad3/skip"), userActions);
        // the Learn More click marks the pre-roll as interacted with
        assertEquals(true, ((AdInsight) first("adCompleted").properties.get("adInsights")).getAdsAdInteraction());
    }
}
