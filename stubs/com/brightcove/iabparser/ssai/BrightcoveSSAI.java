// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/** The stream's ContentURI, ContentLength and PayloadLength (both lengths in decimal seconds). */
public class BrightcoveSSAI {

    private final String contentUri;
    private final String contentLength;
    private final String payloadLength;

    public BrightcoveSSAI(XmlNode extension) {
        contentUri = extension.childText("ContentURI");
        contentLength = extension.childText("ContentLength");
        payloadLength = extension.childText("PayloadLength");
    }

    /** Null when absent. */
    public String getContentUri() {
        return contentUri;
    }

    /** The ContentLength text as written, in seconds (e.g. "30.5"); null when absent. */
    public String getContentLength() {
        return contentLength;
    }

    /** ContentLength in microseconds; 0 when absent or not a number. */
    public long getContentLengthUs() {
        return XmlNode.secondsTextToUs(contentLength);
    }

    /** PayloadLength (content plus ads) in microseconds; 0 when absent or not a number. */
    public long getPayloadLengthUs() {
        return XmlNode.secondsTextToUs(payloadLength);
    }
}
