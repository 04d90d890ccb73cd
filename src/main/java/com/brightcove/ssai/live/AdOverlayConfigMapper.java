/*
 * Turns SSAI client options into an ad overlay configuration by copying three display flags into
 * their matching builder setters: remaining ad count, remaining ad break time and remaining ad
 * time.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.ssai.ClientOptions;
import com.brightcove.player.util.functional.Function;
import com.brightcove.ssai.ui.AdOverlayConfig;

/**
 * A mapper of {@link ClientOptions} to {@link AdOverlayConfig}.
 */
class AdOverlayConfigMapper implements Function<ClientOptions, AdOverlayConfig> {
    @Override
    @NonNull
    public AdOverlayConfig apply(@NonNull ClientOptions clientOptions) {
        // A fresh builder is used on each call, so each result reflects only the given options.
        return new AdOverlayConfig.Builder()
                .setNumberOfRemainingAdsEnabled(clientOptions.getShowNumberOfRemainingAds())
                .setRemainingAdBreakDurationEnabled(clientOptions.getShowAdBreakRemainingTime())
                .setRemainingAdDurationEnabled(clientOptions.getShowAdRemainingTime())
                .build();
    }
}
