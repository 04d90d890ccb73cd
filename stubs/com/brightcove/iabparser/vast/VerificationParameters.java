// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

/** A VerificationParameters element: its trimmed text (usually CDATA), passed on as is. */
public class VerificationParameters {

    private final String text;

    public VerificationParameters(XmlNode node) {
        text = node.text();
    }

    public String getText() {
        return text;
    }
}
