package com.brightcove.ssai.live;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.HashSet;
import java.util.Set;

/**
 * LiveVideoOrchestrator class. Orchestrates the SSAI plugin for live streams,
 * updating the timeline's playable window and processing timed Ad information.
 */
@Emits(events = {})
@ListensFor(events = {"videoDurationChanged", "stop"})
public class LiveVideoOrchestrator extends AbstractComponent {
    private static final String TAG = LiveVideoOrchestrator.class.getSimpleName();
    @NonNull
    private final Timeline mTimeline;
    @NonNull
    private final Set<AdOverlayConfigListener> mAdOverlayConfigListeners = new HashSet<>();
    @NonNull
    private final Set<TrackingConfigListener> mTrackingConfigListeners = new HashSet<>();

    /**
     * Constructor.
     *
     * @param baseVideoView The {@link BaseVideoView} with the Timed Metadata Source.
     * @param video         The video.
     * @param callback      Callback to get the result.
     * @throws Exception if the timeline cannot be created.
     */
    public LiveVideoOrchestrator(@NonNull BaseVideoView baseVideoView,
                                 @NonNull Video video,
                                 @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback) throws Exception {
        super(baseVideoView.getEventEmitter(), LiveVideoOrchestrator.class);
        // Prefers the long-valued properties when both durationLong and minPositionLong are
        // present. Otherwise it falls back to the int-valued properties with the shorter names.
        addListener("videoDurationChanged", event -> {
            if (event.properties.containsKey("durationLong") && event.properties.containsKey("minPositionLong")) {
                updateTimeline(event.getLongProperty("durationLong"),
                        event.getLongProperty("minPositionLong"),
                        event.getLongProperty("liveWindowDurationLong"));
            } else {
                updateTimeline(event.getLongProperty("duration"),
                        event.getIntegerProperty("minPosition"),
                        event.getIntegerProperty("liveWindowDuration"));
            }
        });

        // A live stream has no VMAP up front, so the timeline is dynamic and gets its ad pods from
        // ID3 frames.
        SSAIWrapper ssaiModel = SSAIWrapper.createWithDynamicTimeline(video);
        mTimeline = TimelineFactory.create(ssaiModel);
        TimedAdPodMapper timedAdPodMapper = new TimedAdPodMapper(mTimeline);
        // Pods go straight to the timeline. Overlay and tracking changes fan out to the listener
        // sets registered on this orchestrator.
        ID3AdMetadataProcessor id3AdMetadataProcessor =
                new ID3AdMetadataProcessor(timedAdPodMapper, mTimeline::notifyTimedAdPodFound,
                        this::onAdOverlayConfigChanged, this::onTrackingConfigChanged);
        baseVideoView.getVideoDisplay().setTextInformationFrameListener(id3AdMetadataProcessor);
        final Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiModel, mTimeline);
        // Posting defers the success callback until after the constructor returns, so the caller
        // already holds the orchestrator when the callback runs.
        baseVideoView.post(() -> callback.onSuccess(result));

        // Stop resets the timeline state.
        addListener("stop", event -> mTimeline.reset());
    }

    // A duration other than -1 gives the window 0..duration and ignores minPosition and
    // windowDuration. With -1 the window is minPosition..minPosition + windowDuration; for
    // example, 30,000 + 60,000 gives 30,000..90,000.
    private void updateTimeline(long duration, long minPosition, long windowDuration) {
        long maxPosition;
        String logMessageFormat = "updateTimeline - setting maxPosition to %s";
        String logMessage;
        if (duration != -1) {
            maxPosition = duration;
            minPosition = 0;
            logMessage = String.format("duration: maxPosition: %s duration: %s", maxPosition, duration);
        } else {
            maxPosition = minPosition + windowDuration;
            logMessage = String.format("minPosition + windowDuration: minPosition %s maxPosition %s "
                    + "windowDuration %s", minPosition, maxPosition, windowDuration);
        }
        Log.d(TAG, String.format(logMessageFormat, logMessage));
        mTimeline.updatePlayableWindow(minPosition, maxPosition);
    }

    /**
     * Adds a listener for ad overlay config objects.
     *
     * @param listener the listener
     * @return <tt>true</tt> if the listener was not already added to the collection
     * of listeners.
     */
    public boolean addAdOverlayConfigListener(@NonNull AdOverlayConfigListener listener) {
        Objects.requireNonNull(listener, "AdOverlayConfigListener must not be null");
        // The set ignores duplicates, so adding the same listener twice still gives one
        // notification per change.
        return mAdOverlayConfigListeners.add(listener);
    }

    /**
     * Removes a listener from the collection of listeners.
     *
     * @param listener the listener to remove
     * @return <tt>true</tt> if the listener was removed from the collection
     * of listeners.
     */
    public boolean removeAdOverlayConfigListener(@NonNull AdOverlayConfigListener listener) {
        Objects.requireNonNull(listener, "AdOverlayConfigListener must not be null");
        return mAdOverlayConfigListeners.remove(listener);
    }

    /**
     * Removes all the AdOverlayConfig listeners registered with the plugin.
     */
    public void removeAllAdOverlayConfigListeners() {
        mAdOverlayConfigListeners.clear();
    }

    private void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        // HashSet iteration order is unspecified, so listeners must not rely on registration
        // order. Adding or removing a listener of this set from inside the callback throws
        // ConcurrentModificationException.
        for (AdOverlayConfigListener adOverlayConfigListener : mAdOverlayConfigListeners) {
            adOverlayConfigListener.onAdOverlayConfigChanged(adOverlayConfig);
        }
    }

    /**
     * Adds a listener for tracking config objects.
     *
     * @param listener the listener.
     * @return <tt>true</tt> if the listener was not already added to the collection
     * of listeners.
     */
    public boolean addTrackingConfigListener(@NonNull TrackingConfigListener listener) {
        Objects.requireNonNull(listener, "TrackingConfigListener must not be null");
        return mTrackingConfigListeners.add(listener);
    }

    /**
     * Removes a listener from the collection of listeners.
     *
     * @param listener the listener to remove.
     * @return <tt>true</tt> if the listener was removed from the collection
     * of listeners.
     */
    public boolean removeTrackingConfigListener(@NonNull TrackingConfigListener listener) {
        Objects.requireNonNull(listener, "TrackingConfigListener must not be null");
        return mTrackingConfigListeners.remove(listener);
    }

    /**
     * Removes all the {@link TrackingConfigListener listeners} registered with the plugin.
     */
    public void removeAllTrackingConfigListeners() {
        mTrackingConfigListeners.clear();
    }

    private void onTrackingConfigChanged(@NonNull TrackingConfig trackingConfig) {
        // Same unspecified order as the overlay listeners, and the same rule against changing the
        // set during the loop.
        for (TrackingConfigListener trackingConfigListener : mTrackingConfigListeners) {
            trackingConfigListener.onTrackingConfigChanged(trackingConfig);
        }
    }
}
