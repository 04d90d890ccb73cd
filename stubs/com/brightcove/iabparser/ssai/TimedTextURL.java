// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.common.XmlNode;

/** TimedTextURL element: attributes url, languageCode, type (a MIME type such as "text/vtt"). */
public class TimedTextURL {

    private final String url;
    private final String languageCode;
    private final String type;

    public TimedTextURL(XmlNode node) {
        url = node.attr("url") == null ? "" : node.attr("url");
        languageCode = node.attr("languageCode");
        type = node.attr("type");
    }

    /** Never null ("" when absent). */
    public String getUrl() {
        return url;
    }

    /** Null when absent. */
    public String getLanguageCode() {
        return languageCode;
    }

    /** Null when absent. */
    public String getType() {
        return type;
    }
}
