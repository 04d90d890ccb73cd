// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/** Player element with optional ClientOptions and TimingData children. */
public class Player {

    private final ClientOptions clientOptions;
    private final TimingData timingData;

    public Player(XmlNode node) {
        XmlNode options = node.child("ClientOptions");
        clientOptions = options == null ? null : new ClientOptions(options);
        XmlNode timing = node.child("TimingData");
        timingData = timing == null ? null : new TimingData(timing);
    }

    /** Null when absent. */
    public ClientOptions getClientOptions() {
        return clientOptions;
    }

    /** Null when absent. */
    public TimingData getTimingData() {
        return timingData;
    }
}
