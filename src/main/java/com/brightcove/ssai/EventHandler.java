/*
 * Bridges player events and SSAI ad state. It listens for didPlay, didPause and completed on the
 * emitter and passes each position or duration to the registered playback listeners through one
 * fan-out listener. When the timeline manager reports an ad is playing, it re-emits a pause or
 * resume as adPaused or adResumed, carrying the ad's id and title. Ad pod end callbacks become
 * adBreakCompleted events carrying the pod's properties and its analytics insight.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An internal event handler.
 */
@Emits(events = { "adBreakStarted", "adBreakCompleted", "adPaused", "adResumed" })
@ListensFor(events = { "didPlay", "didPause", "completed" })
class EventHandler extends AbstractComponent implements AdPodListener {

    // Must be set through setAnalytics before any ad pod ends, because onAdPodEnded reads it
    // directly.
    private SSAIAnalytics analytics;

    // Tells whether an ad is playing and which one; it is consulted on each didPlay and didPause.
    private final TimelineManager mTimelineManager;

    // Being a HashSet, adding the same listener twice registers it once, and the order in which
    // listeners are notified is unspecified.
    private final Set<PlaybackListener> playbackListeners = new HashSet<>();

    EventHandler(@NonNull EventEmitter eventEmitter, @NonNull TimelineManager timelineManager) {
        super(eventEmitter, EventHandler.class);
        mTimelineManager = timelineManager;
        // The lambda field is already assigned here, since field initialisers run after super()
        // and before the rest of the constructor body; one handler serves all three event types.
        addListener("didPlay", mPlaybackEventHandler);
        addListener("didPause", mPlaybackEventHandler);
        addListener("completed", mPlaybackEventHandler);
    }

    // Returns this so the call can be chained onto construction.
    EventHandler setAnalytics(SSAIAnalytics analytics) {
        this.analytics = analytics;
        return this;
    }

    @Override
    public void removeListeners() {
        // Detaches the emitter listeners first, then drops every playback listener so none is
        // called after teardown.
        super.removeListeners();
        removeAllPlaybackListeners();
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        // Starts from the default pod properties and adds the ad_mode_complete insight for this
        // pod before emitting adBreakCompleted.
        Map<String, Object> properties = getAnalyticsProperties(adPod);
        properties.put("adInsights", analytics.getAdPodInsight("ad_mode_complete", adPod));
        eventEmitter.emit("adBreakCompleted", properties);
    }

    public void addPlaybackListener(@NonNull PlaybackListener playbackListener) {
        playbackListeners.add(playbackListener);
    }

    public void removePlaybackListener(@NonNull PlaybackListener playbackListener) {
        playbackListeners.remove(playbackListener);
    }

    public void removeAllPlaybackListeners() {
        playbackListeners.clear();
    }

    /**
     * Forwards playback callbacks to all registered playback listeners.
     */
    private final PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onPlay(long playheadPosition) {
            // Each callback passes its value unchanged to every listener currently in the set.
            for (PlaybackListener listener : playbackListeners) {
                listener.onPlay(playheadPosition);
            }
        }

        @Override
        public void onPause(long playheadPosition) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPause(playheadPosition);
            }
        }

        @Override
        public void onComplete(long duration) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onComplete(duration);
            }
        }
    };

    /**
     * This is responsible to forward playback events to all listeners.
     * The field mPlaybackListener is notified by this event handler.
     */
    private EventListener mPlaybackEventHandler = event -> {
        // Unrecognised event types reach default and are ignored.
        switch (event.getType()) {
            case "didPlay":
                // Prefers the long property and falls back to the integer one, widened to long; an
                // event carrying only playheadPosition 1500 yields 1500L.
                long playheadPosition = event.properties.containsKey("playheadPositionLong")
                        ? event.getLongProperty("playheadPositionLong") : event.getIntegerProperty("playheadPosition");

                // Playback listeners hear of the play before adResumed is emitted.
                mPlaybackListener.onPlay(playheadPosition);
                emitAdResumeEvent(event);
                break;
            case "didPause":
                long position = event.properties.containsKey("playheadPositionLong")
                        ? event.getLongProperty("playheadPositionLong") : event.getIntegerProperty("playheadPosition");

                mPlaybackListener.onPause(position);
                emitAdPauseEvent(event);
                break;
            case "completed":
                // Same fallback as for the playhead: durationLong if present, otherwise the
                // integer duration widened to long.
                long duration = event.properties.containsKey("durationLong")
                        ? event.getLongProperty("durationLong") : event.getIntegerProperty("duration");

                // Completion only reaches playback listeners; no ad event is emitted for it.
                mPlaybackListener.onComplete(duration);
                break;
            default:
                break;
        }
    };

    private void emitAdPauseEvent(@NonNull Event event) {
        // Only pauses that happen during an ad produce adPaused; content pauses go to playback
        // listeners alone.
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adPaused",
                    copyPropertiesAndAppendAdInfo(event.properties));
        }
    }

    private void emitAdResumeEvent(@NonNull Event event) {
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adResumed",
                    copyPropertiesAndAppendAdInfo(event.properties));
        }
    }

    @NonNull
    private Map<String, Object> copyPropertiesAndAppendAdInfo(Map<String, Object> properties) {
        // Works on a copy so the incoming event's property map is left unchanged while ad fields
        // are added.
        Map<String, Object> copiedProperties = new HashMap<>(properties);
        Ad ad = mTimelineManager.getPlayingAd();
        // If the manager reports no current ad, the copy is emitted without adId and adTitle.
        if (ad != null) {
            copiedProperties.put("adId", ad.getId());
            copiedProperties.put("adTitle", ad.getTitle());
        }
        return copiedProperties;
    }

    /**
     * Return a map with certain default ad properties to pass to {@link SSAIAnalytics}.
     */
    private Map<String, Object> getAnalyticsProperties(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        // Duration is stored both as a truncated int and as a long, so readers of either key get a
        // value; the playhead keys are fixed at zero.
        properties.put("duration", (int) adPod.getDuration());
        properties.put("durationLong", adPod.getDuration());
        properties.put("playheadPosition", 0);
        properties.put("playheadPositionLong", 0L);
        // The pod's absolute start position is narrowed to int here.
        properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
        properties.put("adPod", adPod);
        return properties;
    }
}
