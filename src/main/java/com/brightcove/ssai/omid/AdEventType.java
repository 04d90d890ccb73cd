/*
 * Lists the ad events reported to open measurement, each with its event name, and maps the
 * player's tracking types onto them.
 */
package com.brightcove.ssai.omid;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brightcove.ssai.ad.TrackingType;

@VisibleForTesting
public enum AdEventType {
    IMPRESSION("impression"),
    LOADED("loaded"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    BUFFER_START("bufferStart"),
    BUFFER_FINISH("bufferFinish"),
    SKIPPED("skipped"),
    VOLUME_CHANGE("volumeChange"),
    PLAYER_STATE_CHANGE("playerStateChange"),
    AD_USER_INTERACTION("adUserInteraction");

    /**
     * The camelCase event name carried by each constant.
     */
    public final String key;

    AdEventType(String key) {
        this.key = key;
    }

    /* package */
    static @Nullable AdEventType of(TrackingType type) {
        // FULLSCREEN and EXIT_FULLSCREEN both become PLAYER_STATE_CHANGE, and SKIP becomes
        // SKIPPED. IMPRESSION, LOADED, the buffer events and VOLUME_CHANGE are never returned
        // here. Any other type yields null, so callers must check for it, and a null type throws
        // NullPointerException at the switch.
        switch (type) {
            case START:
                return START;
            case FIRST_QUARTILE:
                return FIRST_QUARTILE;
            case MIDPOINT:
                return MIDPOINT;
            case THIRD_QUARTILE:
                return THIRD_QUARTILE;
            case COMPLETE:
                return COMPLETE;
            case PAUSE:
                return PAUSE;
            case RESUME:
                return RESUME;
            case SKIP:
                return SKIPPED;
            case FULLSCREEN:
            case EXIT_FULLSCREEN:
                return PLAYER_STATE_CHANGE;
            case CLICK_TRACKING:
                return AD_USER_INTERACTION;
            default:
                return null;
        }
    }
}
