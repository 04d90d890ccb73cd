// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import java.util.ArrayList;
import java.util.List;

/** An AdVerifications element (in InLine or in an Extension). */
public class AdVerifications {

    private final List<Verification> verifications = new ArrayList<>();

    public AdVerifications(XmlNode node) {
        for (XmlNode verification : node.children("Verification")) {
            verifications.add(new Verification(verification));
        }
    }

    /** Never null. */
    public List<Verification> getVerifications() {
        return verifications;
    }
}
