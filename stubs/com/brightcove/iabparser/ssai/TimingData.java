// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/** TimingData element: attributes adBreakDurationMs and adBreakRemainingMs (ms; 0 when absent). */
public class TimingData {

    private final long adBreakDurationMs;
    private final long adBreakRemainingMs;

    public TimingData(XmlNode node) {
        adBreakDurationMs = XmlNode.toLong(node.attr("adBreakDurationMs"), 0);
        adBreakRemainingMs = XmlNode.toLong(node.attr("adBreakRemainingMs"), 0);
    }

    public long getAdBreakDurationMs() {
        return adBreakDurationMs;
    }

    public long getAdBreakRemainingMs() {
        return adBreakRemainingMs;
    }
}
