// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** An InLine element. */
public class InLine {

    private final String adSystem;
    private final String adTitle;
    private final List<Impression> impressionList = new ArrayList<>();
    private final String error;
    private final List<Creative> creatives = new ArrayList<>();
    private final AdVerifications adVerifications;
    private final Extensions extensions;

    public InLine(XmlNode node) throws XmlPullParserException {
        adSystem = node.childText("AdSystem");
        adTitle = node.childText("AdTitle");
        for (XmlNode impression : node.children("Impression")) {
            impressionList.add(new Impression(impression));
        }
        error = node.childText("Error");
        XmlNode creativesNode = node.child("Creatives");
        if (creativesNode != null) {
            for (XmlNode creative : creativesNode.children("Creative")) {
                creatives.add(new Creative(creative));
            }
        }
        XmlNode verifications = node.child("AdVerifications");
        adVerifications = verifications == null ? null : new AdVerifications(verifications);
        XmlNode extensionsNode = node.child("Extensions");
        extensions = extensionsNode == null ? null : new Extensions(extensionsNode);
    }

    /** Null when absent. */
    public String getAdTitle() {
        return adTitle;
    }

    /** Null when absent. */
    public String getAdSystem() {
        return adSystem;
    }

    /** Never null; empty when there are no Creative elements. */
    public List<Creative> getCreatives() {
        return creatives;
    }

    /** Never null. */
    public List<Impression> getImpressionList() {
        return impressionList;
    }

    /** The first Error URL as a URI; null when absent or not a URI. */
    public URI getErrorAsUri() {
        return XmlNode.toUri(error);
    }

    /** The first Error URL text; null when absent. */
    public String getError() {
        return error;
    }

    /** Null when InLine has no AdVerifications element. */
    public AdVerifications getAdVerifications() {
        return adVerifications;
    }

    /** Null when InLine has no Extensions element. */
    public Extensions getExtensions() {
        return extensions;
    }
}
