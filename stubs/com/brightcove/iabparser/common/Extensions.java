// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.common;

import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.ssai.Player;
import com.brightcove.iabparser.ssai.ThumbnailURL;
import com.brightcove.iabparser.ssai.TimedTextURL;

import java.util.ArrayList;
import java.util.List;

/**
 * An Extensions element (of the VMAP, of a vmap:AdBreak or of a VAST InLine) and what its
 * Extension children carry. Singular items come from the first Extension that has them; the URL
 * lists gather those of all Extensions in document order.
 */
public class Extensions {

    private final List<Extension> extensionList = new ArrayList<>();
    private final List<ThumbnailURL> thumbnailURLList = new ArrayList<>();
    private final List<TimedTextURL> timedTextURLList = new ArrayList<>();
    private BrightcoveSSAI brightcoveSSAI;
    private Player player;

    public Extensions(XmlNode node) {
        for (XmlNode child : node.children("Extension")) {
            Extension extension = new Extension(child);
            extensionList.add(extension);
            if (brightcoveSSAI == null) {
                brightcoveSSAI = extension.brightcoveSSAI;
            }
            if (player == null) {
                player = extension.player;
            }
            thumbnailURLList.addAll(extension.thumbnailURLList);
            timedTextURLList.addAll(extension.timedTextURLList);
        }
    }

    /** Null when no Extension has ContentURI, ContentLength or PayloadLength. */
    public BrightcoveSSAI getBrightcoveSSAI() {
        return brightcoveSSAI;
    }

    /** Never null; empty when there are none. */
    public List<TimedTextURL> getTimedTextURLList() {
        return timedTextURLList;
    }

    /** Never null; empty when there are none. */
    public List<ThumbnailURL> getThumbnailURLList() {
        return thumbnailURLList;
    }

    /** Null when no Extension has a Player element. */
    public Player getPlayer() {
        return player;
    }

    /** Never null. */
    public List<Extension> getExtensionList() {
        return extensionList;
    }
}
