// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.common;

import com.brightcove.iabparser.ssai.AdSourcePlaceholder;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.ssai.Player;
import com.brightcove.iabparser.ssai.ThumbnailURL;
import com.brightcove.iabparser.ssai.TimedTextURL;
import com.brightcove.iabparser.vast.AdVerifications;

import java.util.ArrayList;
import java.util.List;

/** One Extension element; reads only the direct children named in VMAP.java's header. */
public class Extension {

    final BrightcoveSSAI brightcoveSSAI;
    final Player player;
    final List<ThumbnailURL> thumbnailURLList = new ArrayList<>();
    final List<TimedTextURL> timedTextURLList = new ArrayList<>();
    private final AdSourcePlaceholder adSourcePlaceholder;
    private final AdVerifications adVerifications;

    Extension(XmlNode node) {
        boolean hasSsai = node.child("ContentURI") != null || node.child("ContentLength") != null
                || node.child("PayloadLength") != null;
        brightcoveSSAI = hasSsai ? new BrightcoveSSAI(node) : null;
        XmlNode playerNode = node.child("Player");
        player = playerNode == null ? null : new Player(playerNode);
        for (XmlNode child : node.children("ThumbnailURL")) {
            thumbnailURLList.add(new ThumbnailURL(child));
        }
        for (XmlNode child : node.children("TimedTextURL")) {
            timedTextURLList.add(new TimedTextURL(child));
        }
        XmlNode placeholder = node.child("AdSourcePlaceholder");
        adSourcePlaceholder = placeholder == null ? null : new AdSourcePlaceholder(placeholder);
        XmlNode verifications = node.child("AdVerifications");
        adVerifications = verifications == null ? null : new AdVerifications(verifications);
    }

    /** Null unless this Extension has an AdSourcePlaceholder element. */
    public AdSourcePlaceholder getAdSourcePlaceholder() {
        return adSourcePlaceholder;
    }

    /** Null unless this Extension has an AdVerifications element. */
    public AdVerifications getAdVerifications() {
        return adVerifications;
    }
}
