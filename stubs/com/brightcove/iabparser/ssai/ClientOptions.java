// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/**
 * ClientOptions element: boolean attributes showNumberOfRemainingAds, showAdBreakRemainingTime,
 * showAdRemainingTime, clientOnlyTracking ("true"/"1" is true; absent is false).
 */
public class ClientOptions {

    private final boolean showNumberOfRemainingAds;
    private final boolean showAdBreakRemainingTime;
    private final boolean showAdRemainingTime;
    private final boolean clientOnlyTracking;

    public ClientOptions(XmlNode node) {
        showNumberOfRemainingAds = XmlNode.toBoolean(node.attr("showNumberOfRemainingAds"));
        showAdBreakRemainingTime = XmlNode.toBoolean(node.attr("showAdBreakRemainingTime"));
        showAdRemainingTime = XmlNode.toBoolean(node.attr("showAdRemainingTime"));
        clientOnlyTracking = XmlNode.toBoolean(node.attr("clientOnlyTracking"));
    }

    public boolean getShowNumberOfRemainingAds() {
        return showNumberOfRemainingAds;
    }

    public boolean getShowAdBreakRemainingTime() {
        return showAdBreakRemainingTime;
    }

    public boolean getShowAdRemainingTime() {
        return showAdRemainingTime;
    }

    public boolean getClientOnlyTracking() {
        return clientOnlyTracking;
    }
}
