// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.List;

/** A Linear element. */
public class Linear {

    private final long durationUs;
    private final long skipoffsetMs;
    private final VideoClicks videoClicks;
    private final List<Tracking> trackingEvents = new ArrayList<>();

    public Linear(XmlNode node) throws XmlPullParserException {
        String duration = node.childText("Duration");
        durationUs = duration == null || duration.isEmpty() ? 0 : XmlNode.timeUs(duration);
        String skipoffset = node.attr("skipoffset");
        if (skipoffset == null || skipoffset.trim().isEmpty()) {
            skipoffsetMs = -1;
        } else if (XmlNode.isPercent(skipoffset)) {
            skipoffsetMs = XmlNode.percentOf(skipoffset, durationUs / 1000);
        } else {
            skipoffsetMs = XmlNode.timeUs(skipoffset) / 1000;
        }
        XmlNode clicks = node.child("VideoClicks");
        videoClicks = clicks == null ? null : new VideoClicks(clicks);
        XmlNode events = node.child("TrackingEvents");
        if (events != null) {
            for (XmlNode tracking : events.children("Tracking")) {
                trackingEvents.add(new Tracking(tracking, durationUs));
            }
        }
    }

    /** Duration in microseconds; 0 when absent. */
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * The skipoffset in milliseconds from the ad's start (a percentage is taken of the duration);
     * -1 when the ad is not skippable.
     */
    public long getSkipoffsetAsPosition() {
        return skipoffsetMs;
    }

    /** Null when absent. */
    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    /** Never null. */
    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }
}
