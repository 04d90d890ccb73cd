// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/** ThumbnailURL element: attributes url, width, height (px), bandwidth (bit/s); numbers 0 when absent. */
public class ThumbnailURL {

    private final String url;
    private final int width;
    private final int height;
    private final long bandwidth;

    public ThumbnailURL(XmlNode node) {
        url = node.attr("url");
        width = (int) XmlNode.toLong(node.attr("width"), 0);
        height = (int) XmlNode.toLong(node.attr("height"), 0);
        bandwidth = XmlNode.toLong(node.attr("bandwidth"), 0);
    }

    /** Null when absent. */
    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getBandwidth() {
        return bandwidth;
    }
}
