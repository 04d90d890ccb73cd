/*
 * Runs the default timed triggers directly against the vod.xml timeline for chosen previous and
 * current tick pairs, and reads which tracking URLs fire. It then checks that TimedTracker passes
 * events to its sender only while the tracking config enables timed events. The Before method
 * gives each test a fresh timeline and trigger list.
 */
package com.brightcove.ssai.tracking.timed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineTest;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingEvent;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The default timed triggers at their bounds on the vod.xml timeline, and TimedTracker's gate. */
public class TriggersTest extends SsaiTestBase {

    private Timeline timeline;
    private List<TimedTrackingTrigger> triggers;

    @Before
    public void buildTimeline() throws Exception {
        timeline = TimelineTest.timeline(resource("vmap/vod.xml"));
        triggers = Triggers.create(videoView.getEventEmitter());
    }

    /** "adN/event" of every tracking URL the triggers return for the tick, in trigger order. */
    private List<String> fired(long previous, long current) {
        List<String> result = new ArrayList<>();
        for (TimedTrackingTrigger trigger : triggers) {
            for (TrackingEvent<?> event : trigger.getTriggeredTrackingEvent(timeline, previous, current)) {
                // Strips the /track/ prefix so each path reads as adN/event.
                result.add(event.getUri().getPath().substring("/track/".length()));
            }
        }
        return result;
    }

    @Test
    public void impressionStartAndQuartilesFireOnTheTickWhoseRangeHoldsTheirPoint() {
        // A point fires when previous is at or before it and current is past it. (0, 20) fires
        // ad1's start at 0, while (20, 2500) does not yet fire the quartile at 2500 of the 10000
        // ad; the next tick fires it.
        assertEquals(Arrays.asList("ad1/impression", "ad1/creativeView", "ad1/start"), fired(0, 20));
        assertEquals(Collections.emptyList(), fired(20, 2_500));
        assertEquals(Arrays.asList("ad1/firstQuartile"), fired(2_500, 2_520));
        // The midpoint at 5000 and the 5 s progress event share one tick.
        assertEquals(Arrays.asList("ad1/midpoint", "ad1/progress5s"), fired(4_990, 5_010));
        assertEquals(Arrays.asList("ad1/thirdQuartile"), fired(7_490, 7_510));
        // An empty tick or a backward tick fires nothing.
        assertEquals(Collections.emptyList(), fired(5_000, 5_000));
        assertEquals(Collections.emptyList(), fired(6_000, 4_000));
    }

    @Test
    public void completeFiresWhenTheTickCrossesOrLandsOnTheAdEnd() {
        assertEquals(Arrays.asList("ad1/complete"), fired(9_990, 10_010));
        // Unlike the other points, complete also fires when current lands exactly on the ad's end.
        assertEquals(Arrays.asList("ad1/complete"), fired(9_990, 10_000));
        // ad2's end and ad3's start are both at 50000, and the complete comes first because of
        // trigger order.
        assertEquals(Arrays.asList("ad2/complete", "ad3/impression", "ad3/creativeView", "ad3/start"),
                fired(49_990, 50_010));
        // The post-roll completes at the stream's end, 100000.
        assertEquals(Arrays.asList("ad4/complete"), fired(99_990, 100_000));
    }

    @Test
    public void timedTrackerSendsOnlyWhileTheTrackingConfigAllowsIt() {
        List<List<TrackingEvent>> sent = new ArrayList<>();
        // The sender records each batch and ignores the callback.
        TimedTracker tracker = TimedTracker.create(timeline, (events, callback) -> sent.add(events), triggers);

        tracker.onTrackingConfigChanged(new TrackingConfig.Builder().setTimedTrackingEventsEnabled(false).build());
        tracker.onTick(0, 20);
        // With timed events disabled, a tick that would fire three events sends nothing.
        assertTrue(sent.isEmpty());

        tracker.onTrackingConfigChanged(new TrackingConfig.Builder().build());
        tracker.onTick(2_500, 2_520);
        // The default config allows timed events, and one tick sends one batch.
        assertEquals(1, sent.size());
        assertEquals("/track/ad1/firstQuartile", sent.get(0).get(0).getUri().getPath());
    }
}
