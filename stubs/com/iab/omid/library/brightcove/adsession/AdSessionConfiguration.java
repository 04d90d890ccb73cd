// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

public final class AdSessionConfiguration {
    private final CreativeType creativeType;
    private final ImpressionType impressionType;
    private final Owner impressionOwner, mediaEventsOwner;
    private final boolean isolateVerificationScripts;

    private AdSessionConfiguration(CreativeType c, ImpressionType i, Owner io, Owner mo, boolean iso) {
        creativeType = c; impressionType = i; impressionOwner = io; mediaEventsOwner = mo; isolateVerificationScripts = iso;
    }

    /**
     * Accepts nulls; the real factory rejects a null creative type, impression type or impression
     * owner.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts);
    }

    public CreativeType getCreativeType() { return creativeType; }
    public ImpressionType getImpressionType() { return impressionType; }
    public Owner getImpressionOwner() { return impressionOwner; }
    public Owner getMediaEventsOwner() { return mediaEventsOwner; }
    public boolean isIsolateVerificationScripts() { return isolateVerificationScripts; }
}
