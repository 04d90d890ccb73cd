// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import java.net.URI;

/** An Impression element: text the beacon URL. */
public class Impression {

    private final String text;

    public Impression(XmlNode node) {
        text = node.text();
    }

    /** Null when the text is empty or not a URI. */
    public URI getTextAsUri() {
        return XmlNode.toUri(text);
    }
}
