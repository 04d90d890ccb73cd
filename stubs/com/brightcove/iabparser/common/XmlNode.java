// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need.
package com.brightcove.iabparser.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal to the stand-in: a tiny element tree read with the platform XmlPullParser, plus the
 * value conversions the model classes share. Element and attribute names are kept without their
 * prefix ("vmap:AdBreak" becomes "AdBreak"), so any prefix, declared or not, is accepted.
 */
public final class XmlNode {

    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d+))?");
    private static final Pattern PERCENT = Pattern.compile("(\\d+(?:\\.\\d+)?)%");

    public final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final StringBuilder text = new StringBuilder();
    private final List<XmlNode> children = new ArrayList<>();

    private XmlNode(String name) {
        this.name = name;
    }

    /** Reads a whole document; malformed XML or a missing root element throws. */
    public static XmlNode parse(String xml) throws XmlPullParserException, IOException {
        if (xml == null) {
            throw new XmlPullParserException("No XML to parse");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        Deque<XmlNode> open = new ArrayDeque<>();
        XmlNode root = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                XmlNode node = new XmlNode(localName(parser.getName()));
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    node.attributes.put(localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
                }
                if (open.isEmpty()) {
                    if (root != null) {
                        throw new XmlPullParserException("More than one root element", parser, null);
                    }
                    root = node;
                } else {
                    open.peek().children.add(node);
                }
                open.push(node);
            } else if (event == XmlPullParser.END_TAG) {
                open.pop();
            } else if (event == XmlPullParser.TEXT) {
                if (!open.isEmpty()) {
                    open.peek().text.append(parser.getText());
                } else if (!parser.getText().trim().isEmpty()) {
                    throw new XmlPullParserException("Text outside the root element", parser, null);
                }
            }
        }
        if (root == null || !open.isEmpty()) {
            throw new XmlPullParserException("No complete root element");
        }
        return root;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /** Attribute by local name, or null. */
    public String attr(String name) {
        return attributes.get(name);
    }

    /** Trimmed text content. */
    public String text() {
        return text.toString().trim();
    }

    /** First child with this local name, or null. */
    public XmlNode child(String name) {
        for (XmlNode child : children) {
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** All children with this local name, in document order. */
    public List<XmlNode> children(String name) {
        List<XmlNode> found = new ArrayList<>();
        for (XmlNode child : children) {
            if (child.name.equals(name)) {
                found.add(child);
            }
        }
        return found;
    }

    /** Trimmed text of the first child with this name, or null when there is none. */
    public String childText(String name) {
        XmlNode child = child(name);
        return child == null ? null : child.text();
    }

    // ---- value conversions ----

    /** A URI from trimmed text; null for null, empty or unparsable text. */
    public static URI toUri(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new URI(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPercent(String value) {
        return value != null && PERCENT.matcher(value.trim()).matches();
    }

    /** "hh:mm:ss[.fff]" in microseconds; throws for anything else. */
    public static long timeUs(String value) throws XmlPullParserException {
        Matcher m = value == null ? null : TIME.matcher(value.trim());
        if (m == null || !m.matches()) {
            throw new XmlPullParserException("Not an hh:mm:ss[.mmm] time: " + value);
        }
        long seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Long.parseLong(m.group(3));
        long fractionUs = 0;
        if (m.group(4) != null) {
            String digits = (m.group(4) + "000000").substring(0, 6);
            fractionUs = Long.parseLong(digits);
        }
        return seconds * 1_000_000L + fractionUs;
    }

    /** "n%" of the given whole; throws for anything else. */
    public static long percentOf(String value, long whole) throws XmlPullParserException {
        Matcher m = value == null ? null : PERCENT.matcher(value.trim());
        if (m == null || !m.matches()) {
            throw new XmlPullParserException("Not a percentage: " + value);
        }
        return new BigDecimal(m.group(1)).multiply(BigDecimal.valueOf(whole))
                .divide(BigDecimal.valueOf(100)).longValue();
    }

    /** Decimal seconds text in microseconds; 0 for null or unparsable text. */
    public static long secondsTextToUs(String seconds) {
        try {
            return new BigDecimal(seconds.trim()).movePointRight(6).longValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A whole number (decimals rounded); the fallback for null or unparsable text. */
    public static long toLong(String value, long fallback) {
        try {
            return Math.round(Double.parseDouble(value.trim()));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** "true" (any case) or "1" ⇒ true; anything else, or missing, ⇒ false. */
    public static boolean toBoolean(String value) {
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }
}
