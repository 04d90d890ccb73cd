package com.brightcove.ssai.event;

/**
 * <p>
 * Contains constants for the <code>type</code> of events produced by the SSAI plugin.
 * These are used when formulating event listeners or when looking at the log to track
 * events.
 * </p>
 */
public final class SSAIEventType {
    /**
     * Listeners and logs match these strings exactly, so changing a value breaks existing
     * listeners. AD_CLICKED contains a space and does not follow the camelCase form of the others.
     */
    public static final String AD_DATA_READY = "adDataReady";
    public static final String START_AD = "startAd";
    public static final String END_AD = "endAd";
    public static final String START_AD_BREAK = "startAdBreak";
    public static final String END_AD_BREAK = "endAdBreak";
    public static final String START_COMPANION = "startCompanion";
    public static final String RENDERED_COMPANION = "renderedCompanion";
    public static final String END_COMPANION = "endCompanion";
    public static final String START_LINEAR = "startLinear";
    public static final String END_LINEAR = "endLinear";
    public static final String SEND_IMPRESSION = "sendImpression";
    public static final String SEND_TRACKING_BEACON = "sendTrackingBeacon";
    public static final String CLICK_LINEAR_CREATIVE = "clickLinearCreative";
    public static final String SKIP_AD = "skipAd";

    /**
     * Emitted when the user clicks on an ad.
     */
    public static final String AD_CLICKED = "Ad Clicked";
}
