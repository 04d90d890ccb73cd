// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

/** A vmap:AdSource element: attribute id, child vmap:VASTAdData and/or vmap:VASTData. */
public class AdSource {

    private final String id;
    private final VASTData vastData;
    private final VASTAdData vastAdData;

    AdSource(XmlNode node) throws XmlPullParserException {
        id = node.attr("id");
        XmlNode data = node.child("VASTData");
        vastData = data == null ? null : new VASTData(data);
        XmlNode adData = node.child("VASTAdData");
        vastAdData = adData == null ? null : new VASTAdData(adData);
    }

    /** Null when absent. */
    public String getId() {
        return id;
    }

    /** Null when absent. */
    public VASTData getVASTData() {
        return vastData;
    }

    /** Null when absent. */
    public VASTAdData getVASTAdData() {
        return vastAdData;
    }
}
