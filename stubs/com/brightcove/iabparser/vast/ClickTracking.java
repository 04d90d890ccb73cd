// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

/** A ClickTracking element. */
public class ClickTracking extends BaseClick {

    public ClickTracking(XmlNode node) {
        super(node);
    }
}
