/*
 * Connects player ad events to an Open Measurement ad session, opening one session for each VAST
 * ad and reporting that ad's playback to it. start() initializes the measurement SDK and
 * subscribes onHandleEvent(Event) to each allowed event type. That handler opens a session on
 * startAd and closes it on endAd or a skip, and it forwards impression, quartile, pause, buffer,
 * volume and fullscreen signals to the session's MediaEvents and AdEvents. The fields adSession,
 * mediaEvents and adEvents are the shared session state; they are null outside a session, and the
 * forwarding paths check them first, so signals that arrive outside a session are dropped.
 * Registered listeners hear of tracking start and stop and of each event type forwarded.
 */
package com.brightcove.ssai.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.brightcove.iabparser.vast.Ad;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.event.RegisteringEventEmitter;
import com.brightcove.player.playback.MediaPlayback;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.TrackingType;
import com.iab.omid.library.brightcove.adsession.AdEvents;
import com.iab.omid.library.brightcove.adsession.AdSession;
import com.iab.omid.library.brightcove.adsession.AdSessionConfiguration;
import com.iab.omid.library.brightcove.adsession.AdSessionContext;
import com.iab.omid.library.brightcove.adsession.CreativeType;
import com.iab.omid.library.brightcove.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.brightcove.adsession.ImpressionType;
import com.iab.omid.library.brightcove.adsession.Owner;
import com.iab.omid.library.brightcove.adsession.Partner;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;
import com.iab.omid.library.brightcove.adsession.media.InteractionType;
import com.iab.omid.library.brightcove.adsession.media.MediaEvents;
import com.iab.omid.library.brightcove.adsession.media.PlayerState;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The listen list matches the cases in onHandleEvent(Event); adDataReady only reaches a logging
 * method.
 */
@Emits(events = {})
@ListensFor(events = {"adDataReady", "startAd", "endAd", "sendImpression",
        "sendTrackingBeacon", "skipAd", "adPaused", "adResumed",
        "bufferingStarted", "bufferingCompleted", "enterFullScreen",
        "exitFullScreen", "volumeChange"
})
class SSAIOpenMeasurementTracker extends AbstractComponent implements OpenMeasurementTracker {

    // A HashSet keeps a listener that is added twice only once, and it calls listeners in no set
    // order.
    private final Set<Listener> listeners = new HashSet<>();
    private final List<VerificationScriptResource> verificationScripts;
    // The weak reference does not keep the view reachable, so getVideoView() can return null once
    // the view is gone, and its callers check for that.
    private final WeakReference<BaseVideoView> viewRef;
    private final Context context;
    private final String partnerName;
    private final String partnerVersion;
    private final String referenceData;
    // These three are null whenever no session is open.
    private AdSession adSession;
    private MediaEvents mediaEvents;
    private AdEvents adEvents;
    // partner and omidJS are built lazily on the first session and reused by later ones.
    private Partner partner;
    private String omidJS;

    SSAIOpenMeasurementTracker(OpenMeasurementTracker.Factory factory) {
        super(factory.videoView.getEventEmitter(), SSAIOpenMeasurementTracker.class);
        // The application context is kept rather than the view's own context; it is used for SDK
        // initialization and for loading the OMID script.
        this.context = factory.videoView.getContext().getApplicationContext();
        this.viewRef = new WeakReference<>(factory.videoView);
        this.referenceData = factory.config.referenceData;
        this.verificationScripts = factory.config.scripts;
        this.partnerVersion = factory.partnerVersion;
        this.partnerName = factory.partnerName;
        if (factory.listener != null) {
            listeners.add(factory.listener);
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "start() called");
        OpenMeasurementTracker.initialize(context);
        initializeListeners();
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop() called");
        // stopTrackingSession may post its work to the main thread, so the session can finish
        // after off() has already removed the handlers.
        stopTrackingSession();
        eventEmitter.off();
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        Log.d(TAG, "addFriendlyObstruction() called with: view = [" + view + "], purpose = ["
                + purpose + "], reason = [" + reason + "]");
        // Each ad gets a new AdSession, so an obstruction applies only to the session open now and
        // is ignored when no session is open.
        if (adSession != null) {
            adSession.addFriendlyObstruction(view, purpose, reason);
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void initializeListeners() {
        // The cast requires the component's emitter to be a RegisteringEventEmitter; any other
        // emitter throws ClassCastException here.
        RegisteringEventEmitter emitter = (RegisteringEventEmitter) eventEmitter;
        for (String eventType : emitter.getAllowedListenEvents()) {
            eventEmitter.on(eventType, this::onHandleEvent);
        }
    }

    private void onHandleEvent(Event event) {
        Log.d(TAG, "onHandleEvent() called with: event = [" + event + "]");
        switch (event.getType()) {
            case "startAd":
                // A slate's raw ad is no VAST Ad, so it gets no session.
                if (event.properties.get("vastAd") instanceof Ad) {
                    startTrackingSession(get(event.properties, "vastAd"));
                }
                break;
            case "endAd":
                stopTrackingSession();
                break;
            case "adDataReady":
                onStateReady();
                break;
            case "sendImpression":
                sendImpression();
                break;
            case "sendTrackingBeacon":
                // get() casts without a check, so a property of the wrong type throws
                // ClassCastException when it is bound to these parameter types.
                onTrackingBeacon(get(event.properties, "vastTrackingType"), get(event.properties, "ssaiAd"));
                break;
            case "skipAd":
                // A skip goes through the AdEventType path, which reports it and then ends the
                // session.
                onHandleEvent(AdEventType.SKIPPED);
                break;
            case "adPaused":
                onHandleEvent(AdEventType.PAUSE);
                break;
            case "adResumed":
                onHandleEvent(AdEventType.RESUME);
                break;
            case "bufferingStarted":
                onHandleEvent(AdEventType.BUFFER_START);
                break;
            case "bufferingCompleted":
                onHandleEvent(AdEventType.BUFFER_FINISH);
                break;
            case "volumeChange":
                if (event.properties.containsKey("volume")) {
                    float volume = event.getProperty("volume", Float.class);
                    onVolumeChange(volume);
                }
                break;
            case "enterFullScreen":
                // Fullscreen from the player is sent here directly; the PLAYER_STATE_CHANGE branch
                // below serves beacon data instead.
                if (mediaEvents != null) {
                    mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
                    invokeListenersForEvent(AdEventType.PLAYER_STATE_CHANGE);
                }
                break;
            case "exitFullScreen":
                if (mediaEvents != null) {
                    mediaEvents.playerStateChange(PlayerState.NORMAL);
                    invokeListenersForEvent(AdEventType.PLAYER_STATE_CHANGE);
                }
                break;
        }
    }

    // data is null here, and START and PLAYER_STATE_CHANGE dereference it, so those types must
    // come through the two-argument overload.
    private void onHandleEvent(AdEventType type) {
        onHandleEvent(type, null);
    }

    private void onHandleEvent(AdEventType type, MediaEventData data) {
        // Every media event is dropped while no session is open, before startAd or after its end.
        if (mediaEvents == null) {
            Log.w(TAG, "onHandleEvent: cannot handle " + type + " when mediaEvents is null");
            return;
        }
        switch (type) {
            case START:
                // If the view is gone, START skips mediaEvents.start but still notifies listeners;
                // if playback or the ad is missing, it returns before the listeners are told.
                BaseVideoView videoView = getVideoView();
                if (videoView != null) {
                    MediaPlayback<?> playback = videoView.getPlayback();
                    if (playback != null && data.ad != null) {
                        // The duration comes from the SSAI ad and the volume from the live
                        // playback, not from the beacon.
                        float duration = data.ad.getDuration();
                        float volume = playback.getVolume();
                        mediaEvents.start(duration, volume);
                    } else {
                        Log.w(TAG, "Player not ready in ad 'start' event.");
                        return;
                    }
                }
                break;
            case FIRST_QUARTILE:
                mediaEvents.firstQuartile();
                break;
            case MIDPOINT:
                mediaEvents.midpoint();
                break;
            case THIRD_QUARTILE:
                mediaEvents.thirdQuartile();
                break;
            case COMPLETE:
                mediaEvents.complete();
                break;
            case PAUSE:
                mediaEvents.pause();
                break;
            case RESUME:
                mediaEvents.resume();
                break;
            case BUFFER_START:
                mediaEvents.bufferStart();
                break;
            case BUFFER_FINISH:
                mediaEvents.bufferFinish();
                break;
            case SKIPPED:
                mediaEvents.skipped();
                // Reporting the skip comes first, because stopping clears mediaEvents.
                stopTrackingSession();
                break;
            case VOLUME_CHANGE:
                // The volume is read from the playback, not taken from the event data.
                MediaPlayback<?> playback = getPlayback();
                if (playback != null) {
                    mediaEvents.volumeChange(playback.getVolume());
                }
                break;
            case PLAYER_STATE_CHANGE:
                // Any other tracking type changes no player state, but listeners are still
                // notified.
                if (data.trackingType == TrackingType.FULLSCREEN) {
                    mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
                } else if (data.trackingType == TrackingType.EXIT_FULLSCREEN) {
                    mediaEvents.playerStateChange(PlayerState.NORMAL);
                }
                break;
            case AD_USER_INTERACTION:
                mediaEvents.adUserInteraction(InteractionType.CLICK);
                break;
        }
        // Listeners are called only for events that reached a session, after the SDK call.
        invokeListenersForEvent(type);
    }

    private void startTrackingSession(Ad vastAd) {
        Log.d(TAG, "startTrackingSession() called with: ad = [" + vastAd + "]");
        try {
            // The event objects are created from the session before adSession.start(), as the OMID
            // SDK expects, and loaded() follows the start.
            adSession = createAdSession(vastAd);
            mediaEvents = MediaEvents.createMediaEvents(adSession);
            adEvents = AdEvents.createAdEvents(adSession);

            adSession.start();
            adEvents.loaded();
            invokeListenersForEvent(AdEventType.LOADED);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while starting the tracking session", e);
        } finally {
            // finally tells listeners that tracking started even when the session could not be
            // created.
            for (Listener listener : listeners) {
                listener.onStartTracking();
            }
        }
    }

    private void stopTrackingSession() {
        Log.d(TAG, "stopTrackingSession() called");
        // The session is finished on the main thread; from another thread the work is posted and
        // runs later.
        onUI(() -> {
            // All three fields are cleared together after finish(), so later media and impression
            // calls are dropped. Listeners get onStoppedTracking even when no session was open,
            // for example on endAd with no session or on stop().
            if (adSession != null) {
                adSession.finish();
                adSession = null;
                mediaEvents = null;
                adEvents = null;
            }
            for (Listener listener : listeners) {
                listener.onStoppedTracking();
            }
        });
    }

    private void onStateReady() {
        Log.d(TAG, "onStateReady() called");
    }

    private void sendImpression() {
        Log.d(TAG, "sendImpression() called");
        // An impression counts only inside an open session.
        if (adEvents != null) {
            adEvents.impressionOccurred();
            invokeListenersForEvent(AdEventType.IMPRESSION);
        } else {
            Log.w(TAG, "Cannot send impression occurred event when adEvents is null");
        }
    }

    private void onTrackingBeacon(TrackingType trackingType, com.brightcove.ssai.ad.Ad<?> ssaiAd) {
        if (trackingType != null) {
            MediaEventData mediaEventData = new MediaEventData(trackingType, ssaiAd);
            // A tracking type with no AdEventType mapping is ignored, and so is a null type.
            AdEventType mediaEventType = AdEventType.of(trackingType);
            if (mediaEventType != null) {
                onHandleEvent(mediaEventType, mediaEventData);
            }
        }
    }

    // Unlike VOLUME_CHANGE from a beacon, this path uses the volume value carried by the event.
    private void onVolumeChange(float volume) {
        Log.d(TAG, "onVolumeChange() called with: volume = [" + volume + "]");
        if (mediaEvents != null) {
            mediaEvents.volumeChange(volume);
            invokeListenersForEvent(AdEventType.VOLUME_CHANGE);
        }
    }

    private AdSession createAdSession(Ad vastAd) {
        AdSessionConfiguration adSessionConfig = createAdSessionConfig();
        AdSessionContext adSessionContext = createAdSessionContext(vastAd);
        AdSession adSession = AdSession.createAdSession(adSessionConfig, adSessionContext);
        // The player view is registered as the measured ad view of the new session.
        OmidUtils.registerAdView(getVideoView(), adSession);
        return adSession;
    }

    private AdSessionConfiguration createAdSessionConfig() {
        CreativeType type = getCurrentCreativeType();
        // For example, audio-only playback gives an AUDIO creative with an AUDIBLE impression, and
        // any other playback, or no playback, gives VIDEO with VIEWABLE.
        ImpressionType impressionType = type == CreativeType.AUDIO
                ? ImpressionType.AUDIBLE
                : ImpressionType.VIEWABLE;
        // Both the impression and the media events are owned by native code, and the last argument
        // turns verification script isolation off.
        return AdSessionConfiguration.createAdSessionConfiguration(
                type, impressionType, Owner.NATIVE, Owner.NATIVE, false);
    }

    private AdSessionContext createAdSessionContext(Ad vastAd) {
        // The ad's own verification scripts come first, then the configured ones; addAll requires
        // the list returned by createVerificationScripts to be mutable.
        List<VerificationScriptResource> scripts = OmidUtils.createVerificationScripts(vastAd);
        scripts.addAll(verificationScripts);
        // The null argument leaves the session without a content URL, and referenceData is passed
        // as custom reference data.
        return AdSessionContext.createNativeAdSessionContext(
                getPartner(), getOmidJs(), scripts, null, referenceData);
    }

    private void invokeListenersForEvent(AdEventType adEventType) {
        // Listeners are called on the calling thread, in the set's order.
        for (OpenMeasurementTracker.Listener listener : listeners) {
            listener.onEvent(adEventType);
        }
    }

    private CreativeType getCurrentCreativeType() {
        MediaPlayback<?> playback = getPlayback();
        if (playback != null && playback.isPlayingAudioOnly()) {
            return CreativeType.AUDIO;
        }
        return CreativeType.VIDEO;
    }

    private BaseVideoView getVideoView() {
        // The null check on viewRef guards a field the constructor always sets; the referent
        // itself may still be cleared.
        return viewRef == null ? null : viewRef.get();
    }

    private
    @Nullable
    MediaPlayback<?> getPlayback() {
        BaseVideoView videoView = getVideoView();
        return videoView == null ? null : videoView.getPlayback();
    }

    private Partner getPartner() {
        if (partner == null) {
            partner = Partner.createPartner(partnerName, partnerVersion);
        }
        return partner;
    }

    private String getOmidJs() {
        if (omidJS == null) {
            omidJS = OmidUtils.getOmidJs(context);
        }
        return omidJS;
    }

    // The cast is unchecked, and a missing key yields null rather than an error.
    private static <T> T get(Map<String, Object> properties, String name) {
        return (T) properties.get(name);
    }

    private static void onUI(Runnable runnable) {
        // Comparing loopers decides whether the current thread is the main thread;
        // Looper.myLooper() is null on a thread with no looper, which also leads to posting.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper())
                    .post(runnable);
        } else {
            runnable.run();
        }
    }

    // Carries one beacon's tracking type and SSAI ad to the media event handler; either field may
    // be null.
    private static class MediaEventData {
        @Nullable
        TrackingType trackingType;
        @Nullable
        com.brightcove.ssai.ad.Ad<?> ad;

        MediaEventData(@Nullable TrackingType trackingType, @Nullable com.brightcove.ssai.ad.Ad<?> ad) {
            this.trackingType = trackingType;
            this.ad = ad;
        }
    }

}
