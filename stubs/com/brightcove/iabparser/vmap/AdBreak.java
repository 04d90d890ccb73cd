// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need; see vmap/VMAP.java for the elements and attributes it reads.
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.common.XmlNode;
import com.brightcove.iabparser.vast.Ad;
import com.brightcove.iabparser.vast.Creative;
import com.brightcove.iabparser.vast.VAST;

import org.xmlpull.v1.XmlPullParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A vmap:AdBreak element. See VMAP.java for how timeOffset is read. */
public class AdBreak {

    /** TIME: "start", "end" or hh:mm:ss[.mmm]; PERCENTAGE: "n%"; POSITION: "#n". */
    public enum OffsetType { TIME, PERCENTAGE, POSITION }

    private static final Pattern POSITION = Pattern.compile("#(\\d+)");

    private final String breakId;
    private final OffsetType offsetType;
    private final long timeOffsetUs;
    private final AdSource adSource;
    private final Extensions extensions;

    /** @param contentLengthUs what a percentage time offset is taken of */
    AdBreak(XmlNode node, long contentLengthUs) throws XmlPullParserException {
        breakId = node.attr("breakId");
        String offset = node.attr("timeOffset") == null ? "" : node.attr("timeOffset").trim();
        Matcher position = POSITION.matcher(offset);
        if (offset.isEmpty() || offset.equals("start")) {
            offsetType = OffsetType.TIME;
            timeOffsetUs = 0;
        } else if (offset.equals("end")) {
            offsetType = OffsetType.TIME;
            timeOffsetUs = Long.MAX_VALUE;
        } else if (position.matches()) {
            offsetType = OffsetType.POSITION;
            timeOffsetUs = Long.parseLong(position.group(1));
        } else if (XmlNode.isPercent(offset)) {
            offsetType = OffsetType.PERCENTAGE;
            long resolved = XmlNode.percentOf(offset, contentLengthUs);
            timeOffsetUs = XmlNode.percentOf(offset, 100) >= 100 ? Long.MAX_VALUE : resolved;
        } else {
            offsetType = OffsetType.TIME;
            timeOffsetUs = XmlNode.timeUs(offset);
        }
        XmlNode source = node.child("AdSource");
        adSource = source == null ? null : new AdSource(source);
        XmlNode extensionsNode = node.child("Extensions");
        extensions = extensionsNode == null ? null : new Extensions(extensionsNode);
    }

    /** Null when absent. */
    public String getBreakId() {
        return breakId;
    }

    /**
     * Microseconds from the content's start: 0 for "start" (or no timeOffset), Long.MAX_VALUE
     * for "end" and "100%" (a post-roll), n% of the VMAP's ContentLength, and for "#n" the
     * position n itself (only an ordering key).
     */
    public long getTimeOffsetUs() {
        return timeOffsetUs;
    }

    /** Never null. */
    public OffsetType getOffsetType() {
        return offsetType;
    }

    /**
     * Microseconds: the sum over the break's InLine ads of the duration of each ad's last Linear
     * (VASTData is read before VASTAdData, as the library does); 0 without ads.
     */
    public long getDurationUs() {
        VAST vast = null;
        if (adSource != null && adSource.getVASTData() != null) {
            vast = adSource.getVASTData().getVAST();
        } else if (adSource != null && adSource.getVASTAdData() != null) {
            vast = adSource.getVASTAdData().getVAST();
        }
        long total = 0;
        if (vast != null) {
            for (Ad ad : vast.getAdList()) {
                if (ad.getType() != Ad.Type.IN_LINE) {
                    continue;
                }
                long adDuration = 0;
                for (Creative creative : ad.getInLine().getCreatives()) {
                    if (creative.getType() == Creative.Type.LINEAR) {
                        adDuration = creative.getLinear().getDurationUs();
                    }
                }
                total += adDuration;
            }
        }
        return total;
    }

    /** Null when absent. */
    public AdSource getAdSource() {
        return adSource;
    }

    /** Null when the break has no vmap:Extensions. */
    public Extensions getExtensions() {
        return extensions;
    }
}
