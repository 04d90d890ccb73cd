// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import java.util.ArrayList;
import java.util.List;

/** A VideoClicks element: ClickThrough, ClickTracking and CustomClick children (attribute id, text URL). */
public class VideoClicks {

    private final BaseClick clickThrough;
    private final List<ClickTracking> clickTrackingList = new ArrayList<>();
    private final List<CustomClick> customClick = new ArrayList<>();

    public VideoClicks(XmlNode node) {
        XmlNode through = node.child("ClickThrough");
        clickThrough = through == null ? null : new BaseClick(through);
        for (XmlNode click : node.children("ClickTracking")) {
            clickTrackingList.add(new ClickTracking(click));
        }
        for (XmlNode click : node.children("CustomClick")) {
            customClick.add(new CustomClick(click));
        }
    }

    /** Null when absent. */
    public BaseClick getClickThrough() {
        return clickThrough;
    }

    /** Never null. */
    public List<ClickTracking> getClickTrackingList() {
        return clickTrackingList;
    }

    /** Never null. */
    public List<CustomClick> getCustomClick() {
        return customClick;
    }
}
