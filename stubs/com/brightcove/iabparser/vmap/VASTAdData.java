// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.XmlNode;
import com.brightcove.iabparser.vast.VAST;

import org.xmlpull.v1.XmlPullParserException;

/** A vmap:VASTAdData element holding an inline VAST document. */
public class VASTAdData {

    private final VAST vast;

    VASTAdData(XmlNode node) throws XmlPullParserException {
        XmlNode vastNode = node.child("VAST");
        vast = vastNode == null ? null : new VAST(vastNode);
    }

    /** Null when the element has no VAST child. */
    public VAST getVAST() {
        return vast;
    }
}
