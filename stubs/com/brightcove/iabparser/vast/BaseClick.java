// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import java.net.URI;

/** A click element (ClickThrough and the base of the click-tracking kinds): attribute id, text URL. */
public class BaseClick {

    private final String id;
    private final String text;

    public BaseClick(XmlNode node) {
        id = node.attr("id");
        text = node.text();
    }

    /** Null when absent. */
    public String getId() {
        return id;
    }

    /** Null when the text is empty or not a URI. */
    public URI getTextAsUri() {
        return XmlNode.toUri(text);
    }
}
