/*
 * Connects the ad timeline to the player UI by creating a handler that rewrites progress,
 * completed and duration-change events, and an ad overlay handler built from the video view and
 * timeline. Ad pod start and end callbacks and overlay config changes are passed straight to the
 * overlay handler. Ad marker positions reach the player as a setMarkers event. Calling
 * removeListeners detaches this component and both handlers together.
 */
package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Emits(events = {"setMarkers"})
public class UIManager extends AbstractComponent implements AdPodListener, AdOverlayConfigListener {

    private final ProgressUIHandler mProgressUIHandler;

    private final AdOverlayHandler mAdOverlayHandler;

    public UIManager(@NonNull BaseVideoView baseVideoView, @NonNull TimelineManager timelineManager) {
        super(baseVideoView.getEventEmitter());
        // Setup and start to handle Progress events.
        mProgressUIHandler = new ProgressUIHandler(baseVideoView.getEventEmitter(), timelineManager);
        // Setup and start to handle the ad overlay.
        mAdOverlayHandler = new AdOverlayHandler(baseVideoView, timelineManager.getTimeline());
    }

    /**
     * Sets the timeline ad marker positions.
     */
    public void addAdMarkers(List<Long> markerPositions) {
        List<Integer> markerPositionMillis = new ArrayList<>();
        for (long positionMs : markerPositions) {
            // The narrowing cast keeps only the low 32 bits, so a position above Integer.MAX_VALUE
            // milliseconds (about 24.8 days) would not keep its value.
            markerPositionMillis.add((int) positionMs);
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("markerList", markerPositionMillis);
        eventEmitter.emit("setMarkers", properties);
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        mAdOverlayHandler.onAdPodStarted(adPod);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        mAdOverlayHandler.onAdPodEnded(adPod);
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        // ProgressUIHandler registers its listeners in its constructor, so without this call it
        // would keep rewriting progress events after teardown.
        mProgressUIHandler.removeListeners();
        mAdOverlayHandler.removeListeners();
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        mAdOverlayHandler.onAdOverlayConfigChanged(adOverlayConfig);
    }

}
