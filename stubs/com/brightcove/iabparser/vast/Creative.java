// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

/** A Creative element holding a Linear or CompanionAds (NonLinearAds is typed but not read). */
public class Creative {

    public enum Type { LINEAR, COMPANION_ADS, NON_LINEAR_ADS, UNKNOWN }

    private final String id;
    private final String adId;
    private final Type type;
    private final Linear linear;
    private final CompanionAds companionAds;

    public Creative(XmlNode node) throws XmlPullParserException {
        id = node.attr("id");
        adId = node.attr("adId") != null ? node.attr("adId") : node.attr("AdID");
        XmlNode linearNode = node.child("Linear");
        XmlNode companionNode = node.child("CompanionAds");
        linear = linearNode == null ? null : new Linear(linearNode);
        companionAds = companionNode == null ? null : new CompanionAds(companionNode);
        if (linear != null) {
            type = Type.LINEAR;
        } else if (companionAds != null) {
            type = Type.COMPANION_ADS;
        } else {
            type = node.child("NonLinearAds") != null ? Type.NON_LINEAR_ADS : Type.UNKNOWN;
        }
    }

    public Type getType() {
        return type;
    }

    /** Null when absent. */
    public String getId() {
        return id;
    }

    /** The adId attribute (VAST 4; "AdID" in VAST 3); null when absent. */
    public String getAdId() {
        return adId;
    }

    /** Non-null for LINEAR. */
    public Linear getLinear() {
        return linear;
    }

    /** Non-null for COMPANION_ADS. */
    public CompanionAds getCompanionAds() {
        return companionAds;
    }
}
