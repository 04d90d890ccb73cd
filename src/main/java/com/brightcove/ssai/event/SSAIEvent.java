package com.brightcove.ssai.event;

import com.brightcove.player.event.Event;

/**
 * <p>
 * Contains constants for the property names of events produced by the SSAI plugin.
 * These event properties are set when creating the event.
 * </p>
 */
public class SSAIEvent extends Event {
    /**
     * The constructor is private; the class serves only as a holder of property-name keys.
     */
    private SSAIEvent(String type) {
        super(type);
    }

    public static final String AD_POD = "adPod";

    public static final String AD_DATA_URL = "adDataUrl";

    public static final String EXECUTED = "executed";

    public static final String VAST_AD = "vastAd";

    public static final String VAST_COMPANION = "vastCompanion";

    /**
     * The key string differs from the constant name, so read it through this constant rather than
     * a literal.
     */
    public static final String VAST_CREATIVES = "vmapCreatives";

    public static final String IMPRESSION = "impression";

    public static final String VAST_LINEAR = "vastLinear";

    /**
     * @deprecated Use {@link #VAST_TRACKING_EVENTS} instead.
     */
    @Deprecated
    public static final String VAST_TRACKING = "vastTracking";

    /**
     * Replaces VAST_TRACKING. The two keys are distinct strings, so a listener reading one does
     * not see values stored under the other.
     */
    public static final String VAST_TRACKING_EVENTS = "vastTrackingEvents";

    /**
     * <p>
     * The type of VAST Tracking event that fired
     * </p>
     */
    public static final String TRACKING_TYPE = "vastTrackingType";

    public static final String VAST_VIDEO_CLICKS = "vastVideoClicks";

    public static final String SSAI_AD = "ssaiAd";

    /**
     * <p>
     * AdBreak Data
     * </p>
     */
    public static final String VMAP_AD_BREAK = "vmapAdBreak";

    public static final String VMAP_AD_SEGMENT = "vmapAdSegment";

    public static final String VMAP_ERRORS = "vmapErrors";

    public static final String VMAP_EVENT_MAP = "vmapEventMap";

    /**
     * <p>
     * The contents of a VMAP response
     * </p>
     */
    public static final String VMAP_RESPONSE = "vmapResponse";

    /**
     * <p>
     * The segment index
     * </p>
     */
    public static final String VMAP_SEGMENT_INDEX = "vmapSegmentIndex";

    /**
     * <p>
     * VMAP Timeline
     * </p>
     */
    public static final String VMAP_TIMELINE = "vmapTimeline";

    public static final String STITCHED_POSITION = "stitchedPosition";

    public static final String CREATIVE_CLICKS = "creativeClicks";
}
