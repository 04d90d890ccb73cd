// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/** AdSourcePlaceholder element of an AdBreak extension (a slate): attribute durationMs (ms; 0 when absent). */
public class AdSourcePlaceholder {

    private final long durationMs;

    public AdSourcePlaceholder(XmlNode node) {
        durationMs = XmlNode.toLong(node.attr("durationMs"), 0);
    }

    public long getDurationMs() {
        return durationMs;
    }
}
