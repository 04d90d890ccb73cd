// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

/** A CompanionClickTracking element. */
public class CompanionClickTracking extends BaseClick {

    public CompanionClickTracking(XmlNode node) {
        super(node);
    }
}
