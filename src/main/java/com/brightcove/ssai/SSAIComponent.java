/*
 * Wires server-side ad insertion into a video view. It takes a Video, an ad-data URL or inline
 * VMAP and hands it to the processor, or for live streams to a live orchestrator, to fetch ad data
 * asynchronously. On success, adDataCallback builds a per-video graph of timeline manager, UI
 * manager, start/end emitters, timed tracker and seek manager, and hangs most of it on the shared
 * Ticker. Every processVideo overload resets first, which tears down the previous graph and
 * re-registers the ticker event observer. A "completed" listener closes out ad tracking and any
 * open start/end spans when playback ends.
 */
package com.brightcove.ssai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.util.Convert;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.live.LiveVideoOrchestrator;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerFactory;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;
import com.brightcove.ssai.tracking.TrackerDatasource;
import com.brightcove.ssai.tracking.TrackingEvent;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;
import com.brightcove.ssai.tracking.ui.UiTimedTracker;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.CompanionAdHandler;
import com.brightcove.ssai.ui.UIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The SSAIComponent automates Server Side Ad Insertion integration into the Brightcove video
 * player.
 *
 * This component listens to various events. For more information refer to
 * {@link ListensFor}.
 *
 * This component emits the following events.
 *
 * <ul>
 *     <li>adDataReady</li>
 *     <li>adError</li>
 *     <li>error</li>
 *     <li>registerPlugin</li>
 * </ul>
 */
@Emits(events = {
        "adDataReady",
        "adError",
        "error",
        "registerPlugin"
})
@ListensFor(events = {
        "didSelectSource",
        "didSetSource",
        "didSetVideo",
        "startAdBreak"
})
public class SSAIComponent extends AbstractComponent {

    private static final String TAG = SSAIComponent.class.getSimpleName();
    // Plugin name announced in the registerPlugin event sent from the constructors.
    private static final String SSAI_PLUGIN_KEY = "ssai";
    // Shared with the event handler and the break and linear emitters; processVideo sets live
    // versus VOD and adDataCallback sets the timeline length and view.
    private SSAIAnalytics analytics;

    @NonNull
    private final SSAISourceSelector mSSAISourceSelector;
    @NonNull
    private final BaseVideoView mBaseVideoView;
    @NonNull
    private final SSAIVideoProcessor mSSAIVideoProcessor;
    @NonNull
    private final TickerEventHandler mTickerEventHandler;
    @NonNull
    private final CompanionAdHandler mCompanionAdHandler;
    // Null until ad data arrives and again after removeListeners; OnCompleteEventHandler checks
    // for null before using it.
    @Nullable
    private UiTimedTracker<TimedTracker> mUiTimedTracker;
    @Nullable
    private TimelineManager mTimelineManager;
    // Created once per component and kept across resets; removeListeners calls its reset, and init
    // registers the ticker event observer again afterward.
    @NonNull
    private final Ticker mTicker;
    @NonNull
    private final HttpService mHttpService;
    @Nullable
    private UIManager mUIManager;
    @Nullable
    private SeekManager mSeekManager;
    @Nullable
    private EventHandler mEventHandler;
    @Nullable
    private StartEndAdBreakEmitter mStartEndAdBreakEmitter;
    @Nullable
    private StartEndAdEmitter mStartEndAdEmitter;
    @Nullable
    private StartEndLinearEmitter mStartEndLinearEmitter;
    // Taken from the view, as is the emitter handed to the superclass; both names are used below.
    @NonNull
    private final EventEmitter mEventEmitter;
    // Set only for live videos; its presence in adDataCallback decides whether overlay and
    // tracking config come from the orchestrator or from a fixed default.
    @Nullable
    private LiveVideoOrchestrator mLiveVideoOrchestrator;

    // Shared by every processing path and by the live orchestrator. On success it builds managers
    // and emitters, registers ticker observers, links listeners, swaps the source selector, emits
    // adDataReady, and only then adds the video and its ad markers.
    private final SSAICallback<Pair<SSAIWrapper, Timeline>> adDataCallback = new SSAICallback<Pair<SSAIWrapper, Timeline>>() {
        @Override
        public void onSuccess(Pair<SSAIWrapper, Timeline> data) {
            SSAIWrapper ssaiWrapper = data.first;
            Timeline timeline = data.second;

            // Dynamic timelines skip the source selector swap further down.
            boolean isDynamicAdInsertion = ssaiWrapper.getTimelineType() == Timeline.Type.DYNAMIC;

            mTimelineManager = new TimelineManager(mBaseVideoView, timeline);
            mUIManager = new UIManager(mBaseVideoView, mTimelineManager);
            analytics.setTotalTimelineLength( timeline.getTotalLength());
            analytics.setAdView( mBaseVideoView );
            mEventHandler = new EventHandler(eventEmitter, mTimelineManager).setAnalytics(analytics);
            // Created from linear to break, so the ends they send on a skip nest as on a tick.
            mStartEndLinearEmitter = StartEndLinearEmitter.create(mEventEmitter, timeline).setAnalytics(analytics);
            mStartEndAdEmitter = StartEndAdEmitter.create(mEventEmitter, timeline);
            mStartEndAdBreakEmitter = StartEndAdBreakEmitter.create(mEventEmitter, timeline).setAnalytics(analytics);

            // Tracking requests go through the component's HttpService, so they use the timeouts
            // given to the constructor.
            TrackerDatasource remoteTrackerDatasource = RemoteTrackerDatasource.create(mHttpService);
            final TimedTracker timedTracker = TimedTracker.create(timeline, remoteTrackerDatasource, Triggers.create(mEventEmitter));
            mUiTimedTracker = UiTimedTracker.create(getEventEmitter(), timedTracker);

            // Starts are registered outermost first (break, ad, linear) and ends innermost first,
            // with the timed tracker between, so a break brackets its ads and tracking sits inside
            // both if the ticker notifies in registration order.
            mTicker.registerObserver(mStartEndAdBreakEmitter.getStartObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getStartObserver());
            mTicker.registerObserver(mStartEndLinearEmitter.getStartObserver());
            mTicker.registerObserver(mUiTimedTracker.getTimedTracker());
            mTicker.registerObserver(mStartEndLinearEmitter.getEndObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getEndObserver());
            mTicker.registerObserver(mStartEndAdBreakEmitter.getEndObserver());

            // For live streams the orchestrator pushes overlay and tracking config to the UI
            // manager and tracker; otherwise the overlay shows all three remaining-time and count
            // indicators once.
            if (mLiveVideoOrchestrator != null) {
                mLiveVideoOrchestrator.addAdOverlayConfigListener(mUIManager);
                mLiveVideoOrchestrator.addTrackingConfigListener(timedTracker);
            } else {
                mUIManager.onAdOverlayConfigChanged(
                        new AdOverlayConfig.Builder()
                                .setRemainingAdBreakDurationEnabled(true)
                                .setNumberOfRemainingAdsEnabled(true)
                                .setRemainingAdDurationEnabled(true)
                                .build()
                );
            }

            // Seeks are checked against this timeline and passed on to the timeline manager's seek
            // listener.
            mSeekManager = new SeekManager(mEventEmitter, timeline);
            mSeekManager.addSeekListener(mTimelineManager.getSeekListener());

            // The UI manager and event handler both react to ad-pod changes, and the event handler
            // reports playback back to the timeline manager.
            mTimelineManager.addAdPodListener(mUIManager);
            mTimelineManager.addAdPodListener(mEventHandler);

            mEventHandler.addPlaybackListener(mTimelineManager);

            mTicker.registerObserver(mTimelineManager);
            // The view's current selector is captured before the SSAI selector replaces it on the
            // next statement and restored once didSelectSource fires; swapping the order would
            // capture the SSAI selector instead.
            if (!isDynamicAdInsertion) {
                SourceSelector defaultSourceSelector = mBaseVideoView.getSourceController().getSourceSelector();
                addOnceListener("didSelectSource",
                        (event) -> mBaseVideoView.getSourceController().setSourceSelector(defaultSourceSelector));
            }
            if (!isDynamicAdInsertion) {
                mBaseVideoView.getSourceController().setSourceSelector(mSSAISourceSelector);
            }
            // Emitted with emitNow before the video is added, so listeners get the raw VMAP and
            // parsed timeline before the video is set.
            Map<String, Object> properties = new HashMap<>();
            properties.put("vmapResponse", ssaiWrapper.getVMAP());
            properties.put("vmapTimeline", timeline);
            eventEmitter.emitNow("adDataReady", properties);

            // Adding the video comes after the selector swap, so the SSAI selector is in place for
            // its source selection.
            mBaseVideoView.add(ssaiWrapper.getVideo());
            mUIManager.addAdMarkers(timeline.getAdMarkerPositions());
        }

        @Override
        public void onError(Throwable error) {
            // Routed through emitErrorEvent, which adds adError only when an ad pod is playing.
            emitErrorEvent(error.getMessage(), error);
        }
    };

    /**
     * SSAIComponent constructor.
     *
     * This component needs to have context and a reference to the
     * {@link BaseVideoView}
     *
     * Will use default connect and read timeout.
     *
     * @param context Android context
     * @param baseVideoView  {@link BaseVideoView} instance.
     */
    public SSAIComponent(@NonNull Context context, @NonNull BaseVideoView baseVideoView){
        // Uses a default HttpService and processor; the other constructor passes its timeouts to
        // both.
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;
        this.analytics = new SSAIAnalytics(getEventEmitter());
        mHttpService = new HttpService();
        mTicker = TickerFactory.createTicker(baseVideoView);
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);

        mEventEmitter = baseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor();
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        // Registered once per component and not removed by removeListeners, so it outlives every
        // reset.
        mEventEmitter.on( "completed", new OnCompleteEventHandler() );

        // The plugin is announced before init registers the ticker event observer.
        registerPlugin();
        init();
    }

    /**
     * SSAIComponent constructor.
     *
     * This component needs to have context and a reference to the
     * {@link BaseVideoView}
     *
     * Connect and read timeouts can also be defined.
     *
     * @param context Android context
     * @param baseVideoView  {@link BaseVideoView} instance.
     * @param connectTimeout Connection Timeout.
     * @param readTimeout Read timeout.
     */

    public SSAIComponent(@NonNull Context context, @NonNull BaseVideoView baseVideoView, int connectTimeout, int readTimeout){
        // Same wiring as the first constructor, except connectTimeout and readTimeout reach both
        // the HttpService and the video processor.
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;
        this.analytics = new SSAIAnalytics(getEventEmitter());
        mHttpService = new HttpService(connectTimeout, readTimeout);
        mTicker = TickerFactory.createTicker(baseVideoView);
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);
        mEventEmitter = baseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor(connectTimeout, readTimeout);
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        mEventEmitter.on( "completed", new OnCompleteEventHandler() );

        registerPlugin();
        init();
    }

    // Sent with emit rather than emitNow, unlike adDataReady.
    private void registerPlugin() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("pluginName", SSAI_PLUGIN_KEY);
        eventEmitter.emit("registerPlugin", properties);
    }

    /**
     * This is the main method to provide a {@link Video} model to be processed
     * for ad insertion. After the {@link Video} object has been processed
     * playback will start.
     *
     * NOTE:
     *      Processing is an async operation.
     *
     * @param video the video to process and play
     */
    public void processAndStartVideo(@NonNull final Video video) {
        // start only registers a didSetVideo listener, and processing is asynchronous, so the
        // listener is in place before the video is set.
        processVideo(video);
        start();
    }

    /**
     * This is the main method to provide a {@link Video} model to be processed
     * for ad insertion.
     * NOTE:
     *      Processing is an async operation.
     *
     * @param video the video to process
     * @see SSAIComponent#processAndStartVideo(Video)
     */
    public void processVideo(@NonNull final Video video) {

        // The annotation is not enforced at runtime; a null video becomes an error event rather
        // than an exception.
        if(video == null) {
            String errorMessage = "The Video object is null";
            emitErrorEvent(errorMessage, new NullPointerException(errorMessage));
            return;
        }

        // Resets before the TTL check, so the old graph stops even when a refresh follows; the
        // refresh re-enters this method and resets again.
        reset();

        // With an expired manifest TTL the video is fetched again from the catalog and processed
        // from the refreshed copy instead.
        if(!VideoUtil.isManifestTtlValid(video)) {
            attemptToRefreshVideo(video);
            return;
        }

        // The orchestrator receives adDataCallback and reports through it; exceptions from its
        // construction become error events.
        if (SSAILiveDetector.isLive(video)) {
            try {
                analytics.setIsLive(true);
                mLiveVideoOrchestrator = new LiveVideoOrchestrator(mBaseVideoView, video, adDataCallback);
                Log.v(TAG, "Ending SSAIComponent try for mLiveVideoOrchestrator in processVideo(video)");
            } catch (Exception e) {
                emitErrorEvent(e.getMessage(), e);
            }
        } else {
            Log.v(TAG, "Starting SSAIComponent mSSAIVideoProcessor requestSSAI call in processVideo(video)");
            analytics.setIsLive(false);
            // The SSAI selector is passed in for the processor's use while it requests ad data for
            // this video.
            mSSAIVideoProcessor.requestAdData(video, mSSAISourceSelector, adDataCallback);
            Log.v(TAG, "Ending SSAIComponent mSSAIVideoProcessor requestSSAI call in processVideo(video)");
        }
    }

    /**
     * Process either a URL in the form of a string or inline VMAP.
     *
     * @param adData Either a url in the form of a string or inline VMAP
     */
    public void processVideo(@NonNull String adData) {
        // URI.create throws IllegalArgumentException on text that is not a valid URI, such as
        // inline VMAP XML with spaces and angle brackets, and that case falls back to the
        // two-argument overload with no license URL; parseable text is requested as a URL.
        try {
            reset();
            if (URI.create(adData) != null) {
                mSSAIVideoProcessor.requestAdData(new URI(adData), adDataCallback);
            } else {
                processVideo(adData, null);
            }
        } catch (URISyntaxException e) {
            emitErrorEvent(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            processVideo(adData, null);
        }

    }

    /**
     * Provides a VMAP XML string to be processed for ad insertion.
     *
     * NOTE:
     *      Processing is an async operation.
     *
     * @param vmapXMLString the inline VMAP
     * @param remoteLicenseUrl optional license url
     */
    public void processVideo(@NonNull String vmapXMLString, @Nullable String remoteLicenseUrl) {
        // Also resets, so reaching here through the single-argument overload resets twice.
        reset();
        mSSAIVideoProcessor.requestAdData(vmapXMLString, remoteLicenseUrl, adDataCallback);
    }

    /**
     * Will start playing the video once it has been set.
     */
    public void start() {
        // Registered with on rather than addOnceListener, so it fires on every later didSetVideo
        // too.
        eventEmitter.on("didSetVideo", event -> mBaseVideoView.start());
    }

    // Looks the video up in the catalog by ID, else by reference ID, and on reply replaces its
    // source collections, stamps manifestTimestamp with the current time and processes it again.
    // With no catalog or no ID of either kind, an error event is emitted instead.
    private void attemptToRefreshVideo(Video videoToRefresh) {
        VideoListener videoListener = new VideoListener() {
            @Override
            public void onVideo(Video video) {
                Map<String, Object> properties = videoToRefresh.getProperties();
                properties.put("manifestTimestamp",
                        System.currentTimeMillis());

                // Remove the source collections so that new values can be added
                videoToRefresh.getSourceCollections().clear();
                videoToRefresh.getSourceCollections()
                        .putAll(video.getSourceCollections());

                // When the video carries a preferred delivery type, the refreshed sources are
                // narrowed to it before reprocessing.
                if (properties.containsKey("preferredDeliveryType")) {
                    DeliveryType deliveryType = (DeliveryType)
                            properties.get("preferredDeliveryType");
                    VideoUtil.filterSourcesOnDeliveryType(videoToRefresh, deliveryType);
                }
                // Re-entry repeats the reset, the TTL check and live detection on the refreshed
                // video.
                processVideo(videoToRefresh);
            }
        };

        final Catalog catalog = Catalog.getInstance();
        final HttpRequestConfig config = HttpRequestConfig.getInstance();

        if (catalog == null) {
            Log.e(TAG, "Catalog object is null. A non-null Catalog object is required.");

            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", "Catalog object is null. A non-null Catalog object is required.");
            // The extra note tells listeners the request config was also empty.
            if (config.equals(HttpRequestConfig.empty())) {
                Log.i(TAG, "HttpRequestConfig object is empty.");
                properties.put("errorExtra", "HttpRequestConfig object is empty.");
            }
            eventEmitter.emit("error", properties);
            return;
        }

        // The ID takes precedence; the reference ID is used only when the ID is empty.
        if (! TextUtils.isEmpty(videoToRefresh.getId())) {
            catalog.findVideoByID(videoToRefresh.getId(), config, videoListener);
        } else if (! TextUtils.isEmpty(videoToRefresh.getReferenceId())) {
            catalog.findVideoByReferenceID(videoToRefresh.getReferenceId(), config, videoListener);
        } else {
            Log.e(TAG, "Either a Video ID or Reference ID property is required.");

            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", "Either a Video ID or Reference ID property is required.");
            eventEmitter.emit("error", properties);
        }
    }

    /**
     * Ad targeting values can be used to update an ad's targeting parameters and
     * information.
     *
     * @param adTargetingValues the targeting key value pairs
     */
    public void updateAdTargetingValues(@NonNull Map<String, String> adTargetingValues) {
        // Unlike processVideo, a null map throws here instead of becoming an error event.
        Objects.requireNonNull(adTargetingValues);

        mSSAIVideoProcessor.updateAdTargetingValues(adTargetingValues);
    }

    // Reacts to "completed" using playheadPositionLong: complete tracking for a cut-short ad is
    // handled first, then still-open start/end spans are closed.
    private final class OnCompleteEventHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            long playHeadPosition = Convert.toLong(event.properties.get("playheadPositionLong"));

            handleTrackingEvents(playHeadPosition);
            handleEndObservers(playHeadPosition);
        }

        /**
         * Runs only when the ticker has stopped. Each emitter still active is ended with the
         * playhead as both positions; null entries, as before ad data arrives or after a reset,
         * are skipped.
         */
        private void handleEndObservers(long playHeadPosition) {
            if ( ! mTicker.isRunning()) {
                // Ends go from linear to ad to break, as the ticker's end observers do.
                StartEndEmitter[] emitters = {
                        mStartEndLinearEmitter,
                        mStartEndAdEmitter,
                        mStartEndAdBreakEmitter
                };

                for(StartEndEmitter emitter : emitters) {
                    if (emitter != null && emitter.isActive()) {
                        emitter.getEndObserver().onEnded(playHeadPosition, playHeadPosition);
                    }
                }
            }
        }

        /**
         * Example: if playback completes at 28000 inside a block whose pod ends at 30000, then
         * 30000 > 28000, so the ad at 28000 gets its linear COMPLETE events both emitted and sent
         * to the tracker. A playhead outside every block, or a pod that has already ended, does
         * nothing.
         */
        private void handleTrackingEvents(long playHeadPosition) {
            // Emit 'complete' tracking when playback ends before the ad pod's end position
            if (mUiTimedTracker != null) {
                TimedTracker tracker = mUiTimedTracker.getTimedTracker();
                if (tracker != null) {
                    Timeline timeline = tracker.getTimeline();
                    TimelineBlock timelineBlock = timeline.getTimelineBlockAt(playHeadPosition);
                    if (timelineBlock != null) {
                        long endPosition = timelineBlock.getAdPod().getAbsoluteEndPosition();
                        if (endPosition > playHeadPosition) {
                            Log.w(TAG, "The absolute end position of the ad is longer than the actual video duration");

                            Ad<?> currentAd = timelineBlock.getAdPod().getAdAt(playHeadPosition);

                            if (currentAd != null) {
                                List<TrackingEvent> trackingEvents = currentAd.getCreativeTrackingEvents(TrackingType.COMPLETE, Ad.Type.LINEAR);

                                Triggers.emitTrackingEvent(mEventEmitter, trackingEvents, currentAd, TrackingType.COMPLETE);
                                tracker.track(trackingEvents);
                            }
                        }
                    }
                }
            }
        }
    }

    // Always emits "error". When a pod is playing and has an ad at its absolute start position,
    // adInsights is added and "adError" goes out first; since the map is shared, "error" carries
    // adInsights too.
    private void emitErrorEvent(String errorMessage, Throwable e) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("errorMessage", errorMessage);
        properties.put("error", e);

        if(mTimelineManager != null && mTimelineManager.getPlayingAdPod() != null){
            AdPod adPod = mTimelineManager.getPlayingAdPod();
            Ad<?> ad = adPod.getAdAt( adPod.getAbsoluteStartPosition() );
            if(ad != null) {
                properties.put("adInsights", this.analytics.getAdInsight("ad_error", adPod, ad));
                eventEmitter.emit("adError", properties);
            }
        }
        eventEmitter.emit("error", properties);
    }

    /**
     * Add a ViewGroup for companion ads.
     *
     * @param companionViewGroup A ViewGroup to be used for displaying companion ads.
     */
    public void addCompanionContainer(ViewGroup companionViewGroup) {
        mCompanionAdHandler.addCompanionContainer(companionViewGroup);
    }

    /**
     * Remove the references to the companion ViewGroup(s) that were added previously.
     */
    public void clearCompanionContainers() {
        mCompanionAdHandler.clearCompanionContainers();
    }

    // Tears down the per-video graph and nulls each field so later callbacks see no stale objects.
    // The ticker is reset first, before its observers are dismantled. The companion handler,
    // processor, source selector, HttpService and "completed" listener are left alone.
    @Override
    public void removeListeners() {
        mTicker.reset();

        if (mUiTimedTracker != null) {
            mUiTimedTracker.removeListeners();
            mUiTimedTracker = null;
        }

        if(mStartEndLinearEmitter != null) {
            mStartEndLinearEmitter.removeListeners();
            mStartEndLinearEmitter = null;
        }

        if(mStartEndAdEmitter != null) {
            mStartEndAdEmitter.removeListeners();
            mStartEndAdEmitter = null;
        }

        if(mStartEndAdBreakEmitter != null) {
            mStartEndAdBreakEmitter.removeListeners();
            mStartEndAdBreakEmitter = null;
        }

        // The timeline manager is both detached and reset before being dropped.
        if(mTimelineManager != null){
            mTimelineManager.removeListeners();
            mTimelineManager.reset();
            mTimelineManager = null;
        }

        if(mUIManager != null){
            mUIManager.removeListeners();
            mUIManager = null;
        }

        if(mEventHandler != null){
            mEventHandler.removeListeners();
            mEventHandler = null;
        }

        if(mSeekManager != null){
            mSeekManager.removeListeners();
            mSeekManager = null;
        }

        // Config listeners are removed before the orchestrator itself; nulling it means the next
        // non-live video gets the default overlay config.
        if (mLiveVideoOrchestrator != null) {
            mLiveVideoOrchestrator.removeAllAdOverlayConfigListeners();
            mLiveVideoOrchestrator.removeAllTrackingConfigListeners();
            mLiveVideoOrchestrator.removeListeners();
            mLiveVideoOrchestrator = null;
        }
    }

    // Called from the constructors and after every teardown, because removeListeners resets the
    // ticker.
    private void init() {
        mTicker.registerObserver( mTickerEventHandler.getTickerEventObserver() );
    }

    // The display's text information frame listener is set to DISABLED, then the graph is torn
    // down, then init runs; init must come last or its observer would go through the ticker reset.
    private void reset(){
        mBaseVideoView.getVideoDisplay().setTextInformationFrameListener(TextInformationFrameListener.DISABLED);
        removeListeners();
        init();
    }

    // Forwarded to the processor; reset does not clear it.
    public void setNonce(String nonce) {
        mSSAIVideoProcessor.setNonce(nonce);
    }

}
