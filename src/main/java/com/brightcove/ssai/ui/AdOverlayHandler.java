package com.brightcove.ssai.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.util.SDKUtils;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.ad.CreativeClicks;
import com.brightcove.ssai.timeline.Timeline;

import java.util.concurrent.TimeUnit;

/**
 * Component that's in charge of displaying the Ad Overlay depending on what's presented to the
 * player: an Ad or content.
 */
@ListensFor(events = {"adProgress", "adDataReady", "controlBarCreated"})
@Emits(events = {
        "clickLinearCreative", // Emitted when an ad is clicked.
        "skipAd", // Emitted when the user skipped an Ad.
        "Ad Clicked", // Emitted when the ad overlay is clicked.
        "willResumeContent" // Emitted when the ad last projected second is displayed.
                  })
public class AdOverlayHandler extends AbstractComponent
        implements AdPodListener, AdOverlayConfigListener {

    // Constants.
    /**
     * Amount of times the player has to be in a stalled-like state before declaring
     * it stalling.
     */
    private static final int STALL_LIMIT = 4;

    // Handlers.
    private final ControlBarHandler mControlBarHandler;
    private final SkipAdHandler mSkipAdHandler;
    private final AdBreakCountdownAndLearnMoreHandler mAdBreakCountdownAndLearnMoreHandler;

    // Fields.
    private final View mAdOverlayLayout;
    private final BaseVideoView mBaseVideoView;
    private final boolean isTvMode;
    private final Timeline mTimeline;
    // Counts consecutive progress updates that report the same relative position as
    // mSavedPlayheadPosition.
    private int mStallCounter;
    private long mSavedPlayheadPosition;
    // The last ad whose Learn More link was bound; it prevents rebinding the listener on every
    // progress tick.
    private Ad<?> mSavedAd;

    AdOverlayHandler(@NonNull final BaseVideoView baseVideoView, @NonNull Timeline timeline) {

        super(baseVideoView.getEventEmitter(), AdOverlayHandler.class);
        mBaseVideoView = baseVideoView;

        mTimeline = timeline;

        // Edit mode (layout preview) skips the TV check.
        isTvMode = !mBaseVideoView.isInEditMode()
                && SDKUtils.checkTvMode(baseVideoView.getContext());

        // Init.
        LayoutInflater inflater = LayoutInflater.from(baseVideoView.getContext());
        // Inflated without a parent; it is attached to the video view only between pod start and
        // pod end.
        mAdOverlayLayout = inflater.inflate(R.layout.ssai_ad_overlay, null);

        // Handlers.
        EventEmitter emitter = getEventEmitter();
        mAdBreakCountdownAndLearnMoreHandler = new AdBreakCountdownAndLearnMoreHandler(
                mAdOverlayLayout, emitter);

        mSkipAdHandler = new SkipAdHandler(mAdOverlayLayout, emitter);
        mControlBarHandler = new ControlBarHandler(new SSAIMediaControllerKeyDispatcher(mAdOverlayLayout, emitter), emitter);

        // In TV mode Learn More stays hidden, and updateOverlay never rebinds it.
        if (isTvMode) {
            mAdBreakCountdownAndLearnMoreHandler.enableLearnMoreComponent(false);
        }

        // Adds listener for AdOverlay click, so we can show/hide the controller.
        mAdOverlayLayout.setOnClickListener(v -> {
            eventEmitter.emit("Ad Clicked");


            // The Brightcove controller takes precedence and the platform controller is the
            // fallback. If neither exists, the click only emits the event.
            if (mBaseVideoView.getBrightcoveMediaController() != null) {
                if (mBaseVideoView.getBrightcoveMediaController().isShowing()) {
                    mBaseVideoView.getBrightcoveMediaController().hide();
                } else {
                    mBaseVideoView.getBrightcoveMediaController().show();
                }
            } else if(mBaseVideoView.getMediaController() != null) {
                if (mBaseVideoView.getMediaController().isShowing()) {
                    mBaseVideoView.getMediaController().hide();
                } else {
                    mBaseVideoView.getMediaController().show();
                }
            }
        });

        // Progress is handled only after ad data is ready, so updateOverlay runs against a loaded
        // timeline.
        addListener("adDataReady", event -> addListener("adProgress", new AdProgressEventListener()));

        // The control-bar countdown can only be set up once the control bar exists.
        addListener("controlBarCreated", event -> mControlBarHandler.updateAdDurationCountdown(baseVideoView));
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        // The overlay is attached even when adPod is null.
        addAdOverlayView();
        if (adPod != null) {
            // Expects time values as ms here.
            mControlBarHandler.onControlBarChange(true, adPod.getDuration(), 0L, shouldDisplayAdControllerUponCreation());
            // The first update uses the pod start as playhead, so the relative position is 0 and
            // the countdown shows the full pod duration.
            long position = adPod.getAbsoluteStartPosition();

            updateOverlay(adPod, position);
        }
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        // The control bar switches back to the content length, positioned at the pod's relative
        // start.
        mControlBarHandler.onControlBarChange(false, mTimeline.getContentLength(),
                adPod.getRelativeStartPosition(), shouldDisplayAdControllerUponCreation());
        removeAdOverlayView();
    }

    /**
     * Check if MediaController is presented or not, and if AccessibilityManager is enabled.
     * If both conditions are met, then, we can display AdController upon creation.
     * <p>
     * If AccessibilityManager is NOT enabled and the MediaController is NOT presented to the user,
     * we can not display AdController upon creation.
     *
     * @return True if the ad controller should be displayed upon creation, otherwise false.
     */
    private boolean shouldDisplayAdControllerUponCreation() {

        // Defaults to false. Without an enabled accessibility service and a Brightcove controller,
        // the ad controller starts hidden.
        boolean shouldDisplayAdControllerUponCreation = false;

        AccessibilityManager accessibilityManager = (AccessibilityManager) mBaseVideoView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        BrightcoveMediaController mediaController = mBaseVideoView.getBrightcoveMediaController();

        if (mediaController != null && accessibilityManager != null && accessibilityManager.isEnabled()) {
            shouldDisplayAdControllerUponCreation = mediaController.isShowing();
        }

        return shouldDisplayAdControllerUponCreation;
    }

    private void addAdOverlayView() {
        mBaseVideoView.addView(mAdOverlayLayout);
    }

    private void removeAdOverlayView() {
        mBaseVideoView.removeView(mAdOverlayLayout);
    }

    /**
     * Updates various UI elements that display information about the Ad.
     *
     * @param adPod                   Current AdPod.
     * @param absolutePlayheadPosition Current absolute playhead position expressed in milliseconds.
     */
    private void updateOverlay(@NonNull AdPod adPod, long absolutePlayheadPosition) {

        // All times below are relation to the AdPod
        long duration = adPod.getDuration();
        // This arithmetic transforms the absolute playhead position on the timeline to an ad break
        // relative position within the ad break.
        long relativePlayheadPosition = absolutePlayheadPosition - adPod.getAbsoluteStartPosition();

        updateAdBreakDurationCountdownTimer(duration, relativePlayheadPosition);

        Ad<?> ad = adPod.getAdAt(absolutePlayheadPosition);
        // Non-linear ads still update the ad-break countdown but skip all per-ad UI.
        if (ad != null && ad.isLinear()) {
            updateAdDurationCountdownTimer(ad, absolutePlayheadPosition);
            updateAdNumberCountdown(adPod, ad);

            if (!isTvMode) {
                updateLearnMoreLink(ad);
            }

            mSkipAdHandler.updateSkipButton(ad, absolutePlayheadPosition);
        }
    }

    /**
     * Updates the ad break's remaining duration in seconds, or shows the stalled or "Now" message.
     *
     * @param duration               Duration of the ad break expressed in milliseconds.
     * @param relativePlayheadPosition Playhead position relative to the start of the ad break,
     *                               expressed in milliseconds.
     */
    private void updateAdBreakDurationCountdownTimer(long duration, long relativePlayheadPosition) {
        // toSeconds truncates. For example, 30000 - 5400 = 24600 ms shows 24. Under 1000 ms left
        // gives 0, so the last second shows "Now".
        int countdownTimerSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration - relativePlayheadPosition);

        // A stall is declared on the fourth repeat, which is the fifth identical reading in a row.
        // Any change of position resets the count.
        if (relativePlayheadPosition == mSavedPlayheadPosition) {
            // We have a stall scenario.
            mStallCounter++;
        } else {
            // Reset stall counter and save the current known position.
            mStallCounter = 0;
            mSavedPlayheadPosition = relativePlayheadPosition;
        }
        // The stall message takes priority over both the countdown and the "Now" message.
        if (mStallCounter >= STALL_LIMIT) {
            // This means that we have a stall scenario.
            mAdBreakCountdownAndLearnMoreHandler.showStalledCountdownMessage();
        } else if (countdownTimerSeconds > 0) {
            mAdBreakCountdownAndLearnMoreHandler.updateCountdownTimerMessage(countdownTimerSeconds);
        } else {
            // No time left in the ad break: emit willResumeContent and display a "Now" message.
            getEventEmitter().emit("willResumeContent");
            mAdBreakCountdownAndLearnMoreHandler.showVideoWillResumeNowMessage();
        }
    }

    private void updateAdDurationCountdownTimer(Ad<?> ad, long absolutePlayheadPosition) {

        long adDurationRemaining = ad.getAbsoluteEndPosition() - absolutePlayheadPosition;
        mControlBarHandler.updateAdDurationCountdownMessage(adDurationRemaining);
    }

    /**
     * Updates value for the "Ad # of #" text.
     *
     * @param adPod      AdPod.
     * @param currentAd The Ad that's being displayed.
     */
    private void updateAdNumberCountdown(@NonNull AdPod adPod, @NonNull Ad<?> currentAd) {
        // Ads are numbered from 1 across all breaks of the pod, matched by reference. For example,
        // with breaks of 2 and 3 ads, the second ad of the second break is "4 of 5". If currentAd
        // is not found, the number stays 0.
        int totalNumberOfAdsCounter = 0;
        int currentAdNumber = 0;
        for (AdBreak adBreak : adPod.getAdBreakList()) {
            for (Ad<?> ad : adBreak.getAds()) {
                totalNumberOfAdsCounter++;
                if (ad == currentAd) {
                    currentAdNumber = totalNumberOfAdsCounter;
                }
            }
        }

        mControlBarHandler.updateAdNumberCountdownMessage(currentAdNumber, totalNumberOfAdsCounter);
    }

    /**
     * Updates the "Learn More" button.
     */
    private void updateLearnMoreLink(@NonNull Ad<?> ad) {
        // Reference comparison, so the link is rebound only when the ad changes.
        if (ad != mSavedAd) {
            mSavedAd = ad;
            CreativeClicks clicks = ad.getCreativeClicks();
            if (clicks != null) {
                mAdBreakCountdownAndLearnMoreHandler.updateLearnMoreLink(clicks);
            }
            // The link is hidden when the ad has no creative clicks.
            mAdBreakCountdownAndLearnMoreHandler.enableLearnMoreComponent(clicks != null);
        }
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        mAdBreakCountdownAndLearnMoreHandler.onAdOverlayConfigChanged(adOverlayConfig);
        mControlBarHandler.onAdOverlayConfigChanged(adOverlayConfig);
    }

    /**
     * EventListener implementations
     */
    private class AdProgressEventListener implements EventListener {

        /**
         * Listens for ad progress events.
         *
         * @param event The event to process.
         */
        @Override
        public void processEvent(Event event) {
            // Gets the current video position. The ad progress event will be used to update
            // the UI of the app with the current properties of the Ad.

            long absoluteAdPodPlayheadPosition = event.properties.containsKey("playheadPositionLong")?
                    event.getLongProperty("playheadPositionLong"):
                    event.getIntegerProperty("playheadPosition");
            // The position comes from playheadPositionLong when present, otherwise from the int
            // playheadPosition. Progress outside any ad pod is ignored.
            AdPod adPod = mTimeline.getAdPodAt(absoluteAdPodPlayheadPosition);
            if (adPod != null) {
                updateOverlay(adPod, absoluteAdPodPlayheadPosition);
            }
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        mControlBarHandler.removeListeners();
        // Detaches the overlay and forgets the saved ad, so the next ad rebinds Learn More.
        mBaseVideoView.removeView(mAdOverlayLayout);
        mSavedAd = null;
    }
}
