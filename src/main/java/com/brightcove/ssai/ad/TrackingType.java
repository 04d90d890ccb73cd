/*
 * Lists the creative tracking kinds; UiTimedTracker picks PAUSE, RESUME, SKIP, FULLSCREEN,
 * EXIT_FULLSCREEN and CLICK_TRACKING from user actions.
 */
package com.brightcove.ssai.ad;

/**
 * The kinds of creative tracking an ad can carry, mapped from VAST tracking events.
 */
public enum TrackingType {
    UNSUPPORTED,
    CREATIVE_VIEW,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PROGRESS,
    PAUSE,
    RESUME,
    SKIP,
    FULLSCREEN,
    EXIT_FULLSCREEN,
    CLICK_TRACKING
}
