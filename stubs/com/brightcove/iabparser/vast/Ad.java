// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

/** An Ad element: an InLine ad, or a Wrapper (which is typed as such but not read further). */
public class Ad {

    public enum Type { IN_LINE, WRAPPER, UNKNOWN }

    private final String id;
    private final int sequence;
    private final Type type;
    private final InLine inLine;

    public Ad(XmlNode node) throws XmlPullParserException {
        id = node.attr("id");
        sequence = (int) XmlNode.toLong(node.attr("sequence"), 0);
        XmlNode inLineNode = node.child("InLine");
        if (inLineNode != null) {
            type = Type.IN_LINE;
            inLine = new InLine(inLineNode);
        } else {
            type = node.child("Wrapper") != null ? Type.WRAPPER : Type.UNKNOWN;
            inLine = null;
        }
    }

    public Type getType() {
        return type;
    }

    /** Non-null for IN_LINE, null otherwise. */
    public InLine getInLine() {
        return inLine;
    }

    /** Null when absent. */
    public String getId() {
        return id;
    }

    /** The sequence attribute; 0 when absent or not a number. */
    public int getSequenceAsInt() {
        return sequence;
    }
}
