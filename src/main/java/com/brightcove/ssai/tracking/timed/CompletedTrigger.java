/*
 * Fires complete beacons for the ad that was playing at the previous playhead position once
 * playback reaches or passes that ad's end. The ad is looked up at the previous position, and the
 * end test accepts three cases: the end is crossed in this tick, the playhead lands exactly on the
 * end, or a static timeline is at or past its total length. When one holds, the ad's linear
 * creative complete events are emitted through the shared EventEmitter and returned to the caller.
 */
package com.brightcove.ssai.tracking.timed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Default implementation of a {@link TimedTrackingTrigger}, responsible to identify and fire
 * complete tracking events.
 */
class CompletedTrigger implements TimedTrackingTrigger {

    private static final String TAG = CompletedTrigger.class.getSimpleName();
    private final EventEmitter mEventEmitter;

    static CompletedTrigger create(@NonNull EventEmitter eventEmitter) {
        return new CompletedTrigger(eventEmitter);
    }

    private CompletedTrigger(@NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    @Override
    public @NonNull List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                                  long previousPlayheadPosition,
                                                                  long currentPlayheadPosition) {
        // If the position did not move, nothing fires. Without this guard, a playhead resting
        // exactly on an ad's end would pass isExactlyEndOfAd on every tick and send complete again
        // each time.
        if (previousPlayheadPosition != currentPlayheadPosition) {
            // The previous position is used because, once the end is crossed, the current position
            // is already in content or in the next ad.
            TimelineBlock previousBlock = timeline.getTimelineBlockAt(previousPlayheadPosition);

            if (previousBlock != null && previousBlock.isAd()) {
                AdPod previousAdPod = previousBlock.getAdPod();
                Ad previousAd = previousAdPod.getAdAt(previousPlayheadPosition);

                if (previousAd != null) {
                    long absoluteEndPosition = previousAd.getAbsoluteEndPosition();
                    // Example: the ad ends at 30000, previous is 29500 and current is 30200, so
                    // 30000 lies in [29500, 30200) and complete fires. The range excludes its
                    // upper bound, so current == 30000 would fail the first test and is caught by
                    // isExactlyEndOfAd instead.
                    if (Triggers.isValueInBetween(absoluteEndPosition, previousPlayheadPosition, currentPlayheadPosition) ||
                            isExactlyEndOfAd(absoluteEndPosition, currentPlayheadPosition) ||
                            isEndOfLastPostRoll(timeline, currentPlayheadPosition)) {

                        return onEventTriggered(previousAd);
                    }
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getCreativeTrackingEvents(TrackingType.COMPLETE, Ad.Type.LINEAR);

        Triggers.emitTrackingEvent(mEventEmitter, trackingEvents, ad, TrackingType.COMPLETE);

        return trackingEvents;
    }

    private boolean isExactlyEndOfAd(long absoluteEndPosition, long currentPlayheadPosition) {
        return currentPlayheadPosition == absoluteEndPosition;
    }

    /**
     * Covers a final post-roll whose end matches the timeline's total length. That end may not
     * fall inside [previous, current) when the playhead stops at or past the last position.
     */
    private boolean isEndOfLastPostRoll(@NonNull Timeline timeline, long currentPlayheadPosition) {
        boolean isStatic = timeline.getType() == Timeline.Type.STATIC;
        long absoluteEndPosition = timeline.getTotalLength();
        boolean isEndOfLastPostRoll = currentPlayheadPosition >= absoluteEndPosition;

        // A dynamic timeline at or past its length only logs a warning. This check never returns
        // true for it.
        if (!isStatic && isEndOfLastPostRoll) {
            Log.w(TAG, String.format(
                    "We entered in an odd dynamic timeline state." +
                            "Timeline total length is %s and the current playhead position is %s",
                    absoluteEndPosition, currentPlayheadPosition
            ));
        }

        return isStatic && isEndOfLastPostRoll;
    }
}
