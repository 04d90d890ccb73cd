// Stand-in for the VMAP/VAST parser library, which can't be had here. Written only from what the
// project's callers need.
//
// What it reads. Names are matched without their prefix, so "vmap:AdBreak", "AdBreak" and
// "x:AdBreak" are the same, and prefixes need no namespace declaration. Anything else is skipped.
// Times are hh:mm:ss or hh:mm:ss.mmm; a time that is present but malformed, like malformed XML,
// makes parse() throw XmlPullParserException. Texts are trimmed; CDATA is fine.
//
// VMAP 1.0
//   vmap:VMAP                            root (anything else as root throws)
//     vmap:Extensions                    -> VMAP.getExtensions()          (stream data, below)
//     vmap:AdBreak  @breakId             -> getBreakId()
//                   @timeOffset          "start" | "end" (post-roll) | hh:mm:ss[.mmm] | n% (of
//                                        ContentLength; 100% is a post-roll) | #n (POSITION);
//                                        absent = "start"
//       vmap:AdSource  @id
//         vmap:VASTAdData | vmap:VASTData   each holding one inline VAST element (no AdTagURI)
//       vmap:Extensions                  -> AdBreak.getExtensions()       (slate, below)
//   No break duration is read: AdBreak.getDurationUs() sums the Linear Durations of its ads.
//
// VAST 3 / 4 (inside VASTAdData or VASTData)
//   VAST
//     Ad  @id @sequence (integer, 0 when absent)
//       Wrapper                          only typed (Ad.Type.WRAPPER), not read
//       InLine
//         AdSystem, AdTitle, Impression (repeatable, URL), Error (first one, URL)
//         Creatives/Creative  @id @adId (or VAST 3 @AdID)
//           Linear  @skipoffset (hh:mm:ss[.mmm] or n% of Duration; absent = not skippable)
//             Duration
//             TrackingEvents/Tracking  @event @offset (hh:mm:ss[.mmm] or n%), text URL; events
//               creativeView start firstQuartile midpoint thirdQuartile complete progress
//               pause resume skip fullscreen exitFullscreen mute unmute rewind closeLinear
//             VideoClicks/ClickThrough, ClickTracking*, CustomClick*   @id, text URL
//           CompanionAds/Companion  @id
//             StaticResource (text URL), TrackingEvents/Tracking, CompanionClickThrough,
//             CompanionClickTracking* (@id)
//           NonLinearAds                 only typed, not read
//         AdVerifications/Verification  @vendor
//           JavaScriptResource* (text script URL), VerificationParameters (text)
//         Extensions/Extension/AdVerifications   same as above, used when InLine has none
//
// Stream extension data (names chosen for this stand-in). Read from the direct children of each
// Extension of an Extensions element (VMAP, AdBreak or InLine); the first Extension carrying an
// item wins, URL lists gather from all Extensions.
//   <vmap:Extensions><vmap:Extension>
//     <ContentURI>https://.../master.m3u8</ContentURI>      BrightcoveSSAI.getContentUri()
//     <ContentLength>60.5</ContentLength>   seconds        getContentLength() text, ...Us() µs
//     <PayloadLength>100</PayloadLength>    seconds (content plus ads)   getPayloadLengthUs()
//        (any of these three makes Extensions.getBrightcoveSSAI() non-null)
//     <ThumbnailURL url="..." width="160" height="90" bandwidth="100000"/>   repeatable
//     <TimedTextURL url="..." languageCode="en" type="text/vtt"/>            repeatable
//     <Player>                                                              Extensions.getPlayer()
//       <ClientOptions showNumberOfRemainingAds="true" showAdBreakRemainingTime="true"
//                      showAdRemainingTime="true" clientOnlyTracking="false"/>  (absent = false)
//       <TimingData adBreakDurationMs="30000" adBreakRemainingMs="20000"/>     ms
//     </Player>
//     <AdSourcePlaceholder durationMs="15000"/>   on an AdBreak: the break is a slate of that length
//   </vmap:Extension></vmap:Extensions>
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.common.XmlNode;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A VMAP document: construct with the XML, then parse() fills the getters. */
public class VMAP {

    private final String xml;
    private final List<AdBreak> adBreakList = new ArrayList<>();
    private Extensions extensions;

    public VMAP(String xml) {
        this.xml = xml;
    }

    /** Reads the XML; throws XmlPullParserException for malformed XML or a malformed time. */
    public void parse() throws XmlPullParserException, IOException {
        XmlNode root = XmlNode.parse(xml);
        if (!root.name.equals("VMAP")) {
            throw new XmlPullParserException("Root element is not vmap:VMAP but " + root.name);
        }
        XmlNode extensionsNode = root.child("Extensions");
        extensions = extensionsNode == null ? null : new Extensions(extensionsNode);
        long contentLengthUs = extensions != null && extensions.getBrightcoveSSAI() != null
                ? extensions.getBrightcoveSSAI().getContentLengthUs() : 0;
        adBreakList.clear();
        for (XmlNode adBreak : root.children("AdBreak")) {
            adBreakList.add(new AdBreak(adBreak, contentLengthUs));
        }
    }

    /** Null when the VMAP has no vmap:Extensions. */
    public Extensions getExtensions() {
        return extensions;
    }

    /** Never null; live and mutable, in document order. */
    public List<AdBreak> getAdBreakList() {
        return adBreakList;
    }

    /** The XML this VMAP was made from ("" for null). */
    @Override
    public String toString() {
        return xml == null ? "" : xml;
    }
}
