// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.net.URI;

/** A Tracking element: attributes event and offset, text the beacon URL. */
public class Tracking {

    public enum Type {
        UNSUPPORTED, CREATIVE_VIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE,
        PROGRESS, PAUSE, RESUME, SKIP, FULLSCREEN, EXIT_FULLSCREEN, MUTE, UNMUTE, REWIND, CLOSE_LINEAR
    }

    private final Type event;
    private final long offsetUs;
    private final String text;

    /**
     * @param durationUs the Linear's duration in µs a percentage offset is taken of; -1 when there
     *                   is none (a percentage offset then reads as no offset)
     */
    public Tracking(XmlNode node, long durationUs) throws XmlPullParserException {
        event = toType(node.attr("event"));
        text = node.text();
        String offset = node.attr("offset");
        if (offset == null || offset.trim().isEmpty()) {
            offsetUs = -1;
        } else if (XmlNode.isPercent(offset)) {
            offsetUs = durationUs < 0 ? -1 : XmlNode.percentOf(offset, durationUs);
        } else {
            offsetUs = XmlNode.timeUs(offset);
        }
    }

    private static Type toType(String event) {
        if (event == null) {
            return Type.UNSUPPORTED;
        }
        switch (event.trim()) {
            case "creativeView": return Type.CREATIVE_VIEW;
            case "start": return Type.START;
            case "firstQuartile": return Type.FIRST_QUARTILE;
            case "midpoint": return Type.MIDPOINT;
            case "thirdQuartile": return Type.THIRD_QUARTILE;
            case "complete": return Type.COMPLETE;
            case "progress": return Type.PROGRESS;
            case "pause": return Type.PAUSE;
            case "resume": return Type.RESUME;
            case "skip": return Type.SKIP;
            case "fullscreen": return Type.FULLSCREEN;
            case "exitFullscreen": return Type.EXIT_FULLSCREEN;
            case "mute": return Type.MUTE;
            case "unmute": return Type.UNMUTE;
            case "rewind": return Type.REWIND;
            case "closeLinear": return Type.CLOSE_LINEAR;
            default: return Type.UNSUPPORTED;
        }
    }

    /** Never null; unknown or missing events are UNSUPPORTED. */
    public Type getEventAsEnum() {
        return event;
    }

    /** Null when the text is empty or not a URI. */
    public URI getTextAsUri() {
        return XmlNode.toUri(text);
    }

    /** The offset in microseconds from the ad's start; -1 when there is none. */
    public long getOffsetUs() {
        return offsetUs;
    }
}
