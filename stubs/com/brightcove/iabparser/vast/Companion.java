// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** A Companion element (only StaticResource companions are read). */
public class Companion {

    private final String id;
    private final StaticResource staticResource;
    private final List<Tracking> trackingEvents = new ArrayList<>();
    private final String companionClickThrough;
    private final List<CompanionClickTracking> companionClickTrackingList = new ArrayList<>();

    public Companion(XmlNode node) throws XmlPullParserException {
        id = node.attr("id");
        XmlNode resource = node.child("StaticResource");
        staticResource = resource == null ? null : new StaticResource(resource);
        XmlNode events = node.child("TrackingEvents");
        if (events != null) {
            for (XmlNode tracking : events.children("Tracking")) {
                trackingEvents.add(new Tracking(tracking, -1));
            }
        }
        companionClickThrough = node.childText("CompanionClickThrough");
        for (XmlNode click : node.children("CompanionClickTracking")) {
            companionClickTrackingList.add(new CompanionClickTracking(click));
        }
    }

    /** Null when absent. */
    public String getId() {
        return id;
    }

    /** Null when the companion has no StaticResource. */
    public StaticResource getStaticResource() {
        return staticResource;
    }

    /** Never null. */
    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    /** Null when absent or not a URI. */
    public URI getCompanionClickThroughAsUri() {
        return XmlNode.toUri(companionClickThrough);
    }

    /** Null when absent. */
    public String getCompanionClickThrough() {
        return companionClickThrough;
    }

    /** Never null. */
    public List<CompanionClickTracking> getCompanionClickTrackingList() {
        return companionClickTrackingList;
    }
}
