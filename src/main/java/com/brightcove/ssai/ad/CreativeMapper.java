/*
 * Converts the creatives parsed from a VAST payload into one SSAI Creative. apply picks the linear
 * creative, turns its duration into an end position clamped to the payload length, and maps its
 * clicks and tracking events. Only when that succeeds does it map the companion ads, and each
 * companion gets the linear's start, end and skip offset. Without a linear creative, the result
 * wraps CreativeType.UNSUPPORTED with no companions. The payload length set at construction is the
 * only instance state, and every call reads it.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.vast.BaseClick;
import com.brightcove.iabparser.vast.ClickTracking;
import com.brightcove.iabparser.vast.Companion;
import com.brightcove.iabparser.vast.CompanionAds;
import com.brightcove.iabparser.vast.CompanionClickTracking;
import com.brightcove.iabparser.vast.CustomClick;
import com.brightcove.iabparser.vast.Linear;
import com.brightcove.iabparser.vast.Tracking;
import com.brightcove.iabparser.vast.VideoClicks;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps VAST specific instances of {@link Creative} to SSAI specific ones.
 */
class CreativeMapper implements Function2<List<com.brightcove.iabparser.vast.Creative>, Long, Creative> {

    private static final String TAG = CreativeMapper.class.getSimpleName();

    /**
     * Upper bound for any linear creative's end position, compared directly with start plus
     * duration.
     */
    private final long mPayloadLength;

    CreativeMapper(long payloadLength) {
        mPayloadLength = payloadLength;
    }

    /**
     * The input is a list of creatives obtained from a VAST payload.
     */
    @NonNull
    @Override
    public Creative apply(
            @NonNull List<com.brightcove.iabparser.vast.Creative> creatives,
            @NonNull Long absoluteStartPosition) {
        Linear linear = findLinearCreative(creatives);
        // A missing linear short-circuits the rest, so companions stay empty even if the payload
        // lists some.
        CreativeType ssaiLinear = linear == null ? CreativeType.UNSUPPORTED
                : mapLinear(linear, absoluteStartPosition);
        List<CreativeType<?>> companions = Collections.emptyList();
        // Identity comparison with the shared sentinel works because mapLinear always builds a new
        // object and never returns it.
        if (ssaiLinear != CreativeType.UNSUPPORTED) {
            CompanionAds companionAds = findCompanionAds(creatives);
            if (companionAds != null) {
                companions = mapCompanionAds(companionAds, ssaiLinear);
            }
        }
        // Wraps the chosen linear, or the sentinel, together with the companion list in a
        // CreativeBase.
        return Creatives.create(ssaiLinear, companions);
    }

    @Nullable
    private Linear findLinearCreative(@NonNull List<com.brightcove.iabparser.vast.Creative> creatives) {
        Linear linear = null;
        // The loop keeps scanning after a match, so when several LINEAR creatives are present the
        // last one in list order wins; an empty list yields null.
        for (com.brightcove.iabparser.vast.Creative vastCreative : creatives) {
            if (vastCreative.getType() == com.brightcove.iabparser.vast.Creative.Type.LINEAR) {
                linear = vastCreative.getLinear();
            }
        }
        return linear;
    }

    @Nullable
    private CompanionAds findCompanionAds(@NonNull List<com.brightcove.iabparser.vast.Creative> creatives) {
        CompanionAds companionAds = null;
        // Same rule as for the linear: the last COMPANION_ADS entry in list order wins.
        for (com.brightcove.iabparser.vast.Creative vastCreative : creatives) {
            if (vastCreative.getType() == com.brightcove.iabparser.vast.Creative.Type.COMPANION_ADS) {
                companionAds = vastCreative.getCompanionAds();
            }
        }
        return companionAds;
    }

    private CreativeType mapLinear(Linear linear, long absoluteStartPosition) {
        // Converts the parser's microsecond duration with the shared Timeline constant so that it
        // can be added to the start position.
        long duration = linear.getDurationUs() / Timeline.MILLISECONDS_IN_MICROS;
        long skipOffset = linear.getSkipoffsetAsPosition();
        // Null here means the linear has no click-through; the null is passed on as is.
        CreativeClicks creativeClicks = mapVideoClicks(linear.getVideoClicks());
        long absoluteEndPosition = absoluteStartPosition + duration;
        // Clamps the end to the payload. A creative starting at 10000 with a 30000 duration in a
        // 35000-long payload ends at 35000, not 40000.
        if (absoluteEndPosition > mPayloadLength) {
            absoluteEndPosition = mPayloadLength;
        }
        Multimap<TrackingType, TrackingEvent> trackingMultimap = mapTrackingEvents(linear.getTrackingEvents());
        return CreativeTypes.createLinear(
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                trackingMultimap,
                creativeClicks,
                linear);
    }

    @NonNull
    private List<CreativeType<?>> mapCompanionAds(
            @NonNull CompanionAds companionAds,
            @NonNull CreativeType ssaiLinear) {
        List<Companion> vastCompanionList = companionAds.getCompanionList();
        List<CreativeType<?>> companions = Collections.emptyList();
        // A null or empty companion list leaves the immutable empty list in place, so nothing is
        // ever added to it.
        if (vastCompanionList != null && !vastCompanionList.isEmpty()) {
            companions = new ArrayList<>();
            for (Companion companion : vastCompanionList) {
                // Only create a resource for companions with static resources.
                if (companion.getStaticResource() != null) {
                    // Each companion reports exactly the same start, end and skip offset as the
                    // mapped linear.
                    CreativeType creativeType = mapCompanion(companion,
                            ssaiLinear.getSkipOffset(),
                            ssaiLinear.getAbsoluteStartPosition(),
                            ssaiLinear.getAbsoluteEndPosition());
                    companions.add(creativeType);
                }
            }
        }
        return companions;
    }

    private CreativeType mapCompanion(@NonNull Companion vastCompanion,
                                      long skipOffset,
                                      long absoluteStartPosition,
                                      long absoluteEndPosition) {
        // getStaticResource is non-null here because mapCompanionAds only calls this method for
        // companions that have one.
        URI uri = vastCompanion.getStaticResource().getTextAsUri();
        Multimap<TrackingType, TrackingEvent> trackingMultimap = mapTrackingEvents(vastCompanion.getTrackingEvents());
        // Null when the companion has no click-through URI.
        CreativeClicks creativeClicks = mapCompanionClicks(vastCompanion);
        return CreativeTypes.createCompanion(absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                uri,
                trackingMultimap,
                creativeClicks,
                vastCompanion);
    }

    @Nullable
    private CreativeClicks mapCompanionClicks(@NonNull Companion vastCompanion) {
        // Clicks are only modeled when the companion has a click-through URI.
        CreativeClicks creativeClicks = null;
        URI uri = vastCompanion.getCompanionClickThroughAsUri();
        if (uri != null) {
            // The companion click-through is built straight from the URI with a null id, which
            // ClickBase stores as "".
            Click clickThrough = new ClickBase(Click.Type.CLICK_THROUGH, null, uri);
            List<Click> clickTrackingList = new ArrayList<>();
            for (CompanionClickTracking clickTracking : vastCompanion.getCompanionClickTrackingList()) {
                // Null entries in the parsed list are skipped rather than mapped.
                if (clickTracking != null) {
                    clickTrackingList.add(mapClick(Click.Type.CLICK_TRACKING, clickTracking));
                }
            }
            creativeClicks = CreativeClicks.createCompanionClicks(clickThrough, clickTrackingList);
        }
        return creativeClicks;
    }

    @Nullable
    private CreativeClicks mapVideoClicks(@Nullable VideoClicks videoClicks) {
        // Clicks are only modeled when the video clicks have a click-through.
        CreativeClicks creativeClicks = null;
        // Without a click-through, the whole click set is dropped, including any tracking or
        // custom clicks.
        if (videoClicks != null && videoClicks.getClickThrough() != null) {
            Click clickThrough = mapClick(Click.Type.CLICK_THROUGH, videoClicks.getClickThrough());
            List<Click> clickTrackingList = new ArrayList<>();
            for (ClickTracking clickTracking : videoClicks.getClickTrackingList()) {
                if (clickTracking != null) {
                    clickTrackingList.add(mapClick(Click.Type.CLICK_TRACKING, clickTracking));
                }
            }
            List<Click> customClickList = new ArrayList<>();
            // Custom clicks are kept only for video clicks; companion clicks never get them.
            for (CustomClick customClick : videoClicks.getCustomClick()) {
                if (customClick != null) {
                    customClickList.add(mapClick(Click.Type.CUSTOM_CLICK, customClick));
                }
            }
            creativeClicks = CreativeClicks.createVideoClicks(clickThrough, clickTrackingList, customClickList);
        }
        return creativeClicks;
    }

    /**
     * Shared by click-through, click-tracking and custom clicks. Only the type differs, and the id
     * and URI come from the parsed element.
     */
    @NonNull
    private Click mapClick(@NonNull Click.Type clickType, @NonNull BaseClick baseClick) {
        String id = baseClick.getId();
        URI uri = baseClick.getTextAsUri();
        return new ClickBase(clickType, id, uri);
    }

    @NonNull
    private Multimap<TrackingType, TrackingEvent> mapTrackingEvents(@NonNull List<Tracking> vastTracking) {
        // A new multimap is built on each call, so the linear and each companion get their own.
        Multimap<TrackingType, TrackingEvent> trackingMultimap = new Multimap<>();

        for (Tracking tracking : vastTracking) {
            TrackingType creativeTrackingType = mapTrackingType(tracking.getEventAsEnum());
            // Tracking entries with no URI are dropped entirely, whatever their type.
            if (null != tracking.getTextAsUri()) {
                // Progress events without an offset (-1) are skipped.
                if (creativeTrackingType == TrackingType.PROGRESS) {
                    if (tracking.getOffsetUs() != -1) {
                        // The offset is converted from microseconds with the Timeline constant and
                        // stored on the event; other types use the factory without an offset.
                        TrackingEvent event = TrackingEvent.create(tracking.getTextAsUri(), tracking.getOffsetUs() / Timeline.MILLISECONDS_IN_MICROS, tracking);
                        trackingMultimap.put(creativeTrackingType, event);
                    }
                } else {
                    TrackingEvent event = TrackingEvent.create(tracking.getTextAsUri(), tracking);
                    // Every non-PROGRESS type, UNSUPPORTED included, is stored under its mapped
                    // type.
                    trackingMultimap.put(creativeTrackingType, event);
                }
            }
        }
        return trackingMultimap;
    }

    private TrackingType mapTrackingType(Tracking.Type type) {
        // Maps each parser tracking type to the SSAI type of the same name, and any other value
        // falls to UNSUPPORTED.
        switch (type) {
            case UNSUPPORTED:
                return TrackingType.UNSUPPORTED;
            case CREATIVE_VIEW:
                return TrackingType.CREATIVE_VIEW;
            case START:
                return TrackingType.START;
            case FIRST_QUARTILE:
                return TrackingType.FIRST_QUARTILE;
            case MIDPOINT:
                return TrackingType.MIDPOINT;
            case THIRD_QUARTILE:
                return TrackingType.THIRD_QUARTILE;
            case COMPLETE:
                return TrackingType.COMPLETE;
            case PROGRESS:
                return TrackingType.PROGRESS;
            case PAUSE:
                return TrackingType.PAUSE;
            case RESUME:
                return TrackingType.RESUME;
            case SKIP:
                return TrackingType.SKIP;
            case FULLSCREEN:
                return TrackingType.FULLSCREEN;
            case EXIT_FULLSCREEN:
                return TrackingType.EXIT_FULLSCREEN;
            default:
                return TrackingType.UNSUPPORTED;
        }
    }
}
