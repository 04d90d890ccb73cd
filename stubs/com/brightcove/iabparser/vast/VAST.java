// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.List;

/** A VAST document (3.0 or 4.x) given inline in a VMAP. */
public class VAST {

    private final List<Ad> adList = new ArrayList<>();

    public VAST(XmlNode node) throws XmlPullParserException {
        for (XmlNode ad : node.children("Ad")) {
            adList.add(new Ad(ad));
        }
    }

    /** Never null; live and mutable, in document order. */
    public List<Ad> getAdList() {
        return adList;
    }
}
