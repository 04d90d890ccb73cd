// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

/** A vmap:VASTAdData element holding an inline VAST document, read as vmap:VASTData is. */
public class VASTAdData extends VASTData {

    VASTAdData(XmlNode node) throws XmlPullParserException {
        super(node);
    }
}
