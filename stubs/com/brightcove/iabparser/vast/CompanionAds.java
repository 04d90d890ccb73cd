// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.List;

/** A CompanionAds element. */
public class CompanionAds {

    private final List<Companion> companionList = new ArrayList<>();

    public CompanionAds(XmlNode node) throws XmlPullParserException {
        for (XmlNode companion : node.children("Companion")) {
            companionList.add(new Companion(companion));
        }
    }

    /** Never null. */
    public List<Companion> getCompanionList() {
        return companionList;
    }
}
