package com.brightcove.ssai.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.MediaControllerConfig;
import com.brightcove.player.mediacontroller.MediaControllerKeyDispatcher;
import com.brightcove.player.util.StringUtil;
import com.brightcove.ssai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles ad playback related UI changes in the ad control bar.
 */
@Emits(events = {"setMediaControllerConfig", "restoreDefaultMediaController"})
@ListensFor(events = {})
class ControlBarHandler extends AbstractComponent implements AdOverlayConfigListener {

    // Starts from the builder defaults so updateAdViews always has a non-null config, even before
    // any onAdOverlayConfigChanged call.
    @NonNull
    private AdOverlayConfig mAdOverlayConfig = new AdOverlayConfig.Builder().build();

    @NonNull
    private MediaControllerKeyDispatcher mMediaControllerKeyDispatcher;

    @Nullable
    private TextView mTextAdNumberCountdown;

    @Nullable
    private TextView mTextAdDurationCountdown;

    // The dispatcher given here goes into every MediaControllerConfig this class builds, so ad and
    // content controllers share the same key handling.
    ControlBarHandler(@NonNull MediaControllerKeyDispatcher mediaControllerKeyDispatcher, @NonNull EventEmitter eventEmitter) {
        super(eventEmitter, ControlBarHandler.class);
        mMediaControllerKeyDispatcher = mediaControllerKeyDispatcher;
    }

    /**
     * Configures the control bar depending on if the current playback position is ad or not.
     */
    void onControlBarChange(boolean isPlayingAd, long relativeDuration, long relativePlayheadPosition, boolean shouldDisplayAdControllerUponCreation) {
        MediaControllerConfig mediaControllerConfig =
                createMediaControllerConfig(isPlayingAd, relativeDuration, relativePlayheadPosition, shouldDisplayAdControllerUponCreation);

        // Put everything in a Map to be sent on event emission.
        Map<String, Object> properties = new HashMap<>();
        properties.put("mediaControllerConfig", mediaControllerConfig);

        // Both branches send the same config. Only the event differs: ads swap in the ad
        // controller, and content restores the default one with the given duration and playhead.
        if (isPlayingAd) {
            // Show ad controls.
            eventEmitter.emit("setMediaControllerConfig", properties);
        } else {
            // Show content controls.
            eventEmitter.emit("restoreDefaultMediaController", properties);
        }
    }

    /**
     * Creates a MediaControllerConfig instance depending on if the current playback position is an ad or not.
     */
    private MediaControllerConfig createMediaControllerConfig(boolean isAd, long relativeDuration, long relativePlayheadPosition, boolean shouldDisplayAdControllerUponCreation) {
        MediaControllerConfig.Builder builder = new MediaControllerConfig.Builder()
                .setInitialDuration(relativeDuration)
                .setInitialPlayheadPosition(relativePlayheadPosition)
                .setShowControlsOnCreation(shouldDisplayAdControllerUponCreation)
                .setMediaControllerKeyDispatcher(mMediaControllerKeyDispatcher);
        // Content configs keep the builder's default layout. Only ads get the SSAI ad layout and
        // controls shown while the ad plays.
        if (isAd) {
            // If the media controller is for an ad then we will setup the controller with the R.layout.default_ssai_ad_media_controller layout.
            builder.setLayoutId(R.layout.default_ssai_ad_media_controller);

            // We will show the ad control bar when an ad starts playing.
            builder.setShowControlsWhenAdIsPlaying(true);
        }
        return builder.build();
    }

    /**
     * Find and keep references for ad related views.
     *
     * @param parentView {@link View} that contains all views.
     */
    void updateAdDurationCountdown(@NonNull View parentView) {
        // Either view may be missing from parentView. findViewById then returns null, and the
        // update methods below do nothing for that view.
        mTextAdNumberCountdown = parentView.findViewById(R.id.text_ad_number_countdown);
        mTextAdDurationCountdown = parentView.findViewById(R.id.text_single_ad_duration_countdown);
        // Applies the stored overlay config at once, so views found after a config change still
        // get the right visibility.
        updateAdViews();
    }

    /**
     * Updates the ad number countdown view with the current position and the total number of ads.
     *
     * @param currentAd       The current ad position index.
     * @param totalNumberAds  The total number of ads.
     */
    void updateAdNumberCountdownMessage(int currentAd, int totalNumberAds) {
        if (mTextAdNumberCountdown == null) {
            return;
        }
        // The resource is formatted with the current ad first and the total second, for example 2
        // and 3.
        String finalAdNumberCountdownText = mTextAdNumberCountdown.getContext().getResources().getString(R.string.ssai_message_ad_number_countdown, currentAd, totalNumberAds);
        mTextAdNumberCountdown.setText(finalAdNumberCountdownText);
    }

    /**
     * Updates the ad duration countdown view with the formatted remaining ad duration.
     *
     * @param adRemainingDurationMs   The current ad remaining duration in ms.
     */
    void updateAdDurationCountdownMessage(long adRemainingDurationMs) {
        if (mTextAdDurationCountdown == null) {
            return;
        }
        // The remaining milliseconds are formatted by StringUtil.stringForTime before being put
        // into the resource string.
        String finalAdDurationCountdownText = mTextAdDurationCountdown.getContext().getResources().getString(R.string.ssai_message_ad_duration_countdown, StringUtil.stringForTime(adRemainingDurationMs));

        mTextAdDurationCountdown.setText(finalAdDurationCountdownText);
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        // Notify custom ad overlay views if they should be visible or not.
        mAdOverlayConfig = adOverlayConfig;
        // A config can arrive before the views are found. In that case only the field changes, and
        // updateAdDurationCountdown applies it later.
        updateAdViews();
    }

    /**
     * Depending on the current {@link AdOverlayConfig} configure the visibility of the ad number countdown and ad duration countdown views.
     */
    private void updateAdViews() {
        int visibility;
        if (mTextAdNumberCountdown != null) {
            // GONE rather than INVISIBLE, so a disabled countdown takes no space in the control
            // bar.
            visibility = mAdOverlayConfig.isNumberOfRemainingAdsEnabled() ? View.VISIBLE : View.GONE;
            mTextAdNumberCountdown.setVisibility(visibility);
        }

        if (mTextAdDurationCountdown != null) {
            visibility = mAdOverlayConfig.isRemainingAdDurationEnabled() ? View.VISIBLE : View.GONE;
            mTextAdDurationCountdown.setVisibility(visibility);
        }
    }
}
