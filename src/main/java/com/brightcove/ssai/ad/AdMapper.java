/*
 * Maps one VAST ad into an Ad whose timing starts at a given position; AdBreakMapper calls it once
 * per ad. It copies the id, title and ad system, turning null into an empty string, and collects
 * impression and error tracking from the InLine. The creative is built through Creatives.create
 * with a CreativeMapper made from the payload length. An ad without a linear creative comes back
 * as the shared invalid ad, which callers filter out with Ads.isValid.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vast.Impression;
import com.brightcove.iabparser.vast.InLine;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class AdMapper implements Function2<com.brightcove.iabparser.vast.Ad, Long, Ad> {

    /**
     * Created once per AdMapper and reused for every ad it maps.
     */
    private final CreativeMapper mCreativeMapper;

    AdMapper (long payloadLength) {
        mCreativeMapper = new CreativeMapper(payloadLength);
    }

    /**
     * Maps a VAST ad to an {@link Ad} starting at the given position.
     *
     * @param vastAd            The {@link com.brightcove.iabparser.vast.Ad} to map. Cannot be null.
     * @param adStartPosition   The ad position in the pod
     * @return The mapped ad, or the invalid ad if it has no linear creative. Cannot be null.
     * @throws Exception if the ad is not an InLine ad.
     */
    @Override
    @NonNull
    public Ad apply(@NonNull com.brightcove.iabparser.vast.Ad vastAd, @NonNull Long adStartPosition) throws Exception {

        // Only InLine ads are mapped; any other type throws InvalidVMAPException, which aborts the
        // whole break in AdBreakMapper.
        if (vastAd.getType() == com.brightcove.iabparser.vast.Ad.Type.IN_LINE) {
            InLine inLine = vastAd.getInLine();
            String adId = vastAd.getId() == null ? "" : vastAd.getId();
            String adTitle = inLine.getAdTitle() == null ? "" : inLine.getAdTitle();
            String adSystem = inLine.getAdSystem() == null ? "" : inLine.getAdSystem();
            Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap = mapTrackingEvents(inLine);

            List<com.brightcove.iabparser.vast.Creative> vastCreatives = inLine.getCreatives();
            String creativeId = null;
            String creativeAdId = null;
            if (vastCreatives != null && !vastCreatives.isEmpty()) {
                // The creative ids come from the first creative only, even when several creatives
                // are passed to Creatives.create.
                creativeId = vastCreatives.get(0).getId();
                creativeAdId = vastCreatives.get(0).getAdId();
                Creative<?> ssaiCreative = Creatives.create(adStartPosition, vastCreatives, mCreativeMapper);
                // A null, empty or non-linear creative list all fall through to Ads.invalid().
                if (ssaiCreative.isLinear()) {
                    return Ads.create(adId, adTitle, adSystem, ssaiCreative, trackingMultimap, vastAd, creativeId, creativeAdId);
                }
            }
            return Ads.invalid();
        } else {
            throw new InvalidVMAPException("non-InLine adType is not supported");
        }
    }

    @NonNull
    private Multimap<Ad.TrackingType, TrackingEvent> mapTrackingEvents(@NonNull InLine inLine) {
        List<Impression> impressions = inLine.getImpressionList();
        Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap = new Multimap<>();
        // Impressions with a null URI are skipped, so the IMPRESSION list can be shorter than the
        // impression list.
        for (Impression impression : impressions) {
            if (impression.getTextAsUri() != null) {
                trackingMultimap.put(Ad.TrackingType.IMPRESSION,
                        TrackingEvent.create(impression.getTextAsUri(), impression));
            }
        }
        URI errorUri = inLine.getErrorAsUri();
        // At most one ERROR event is added, and it carries the raw error object from the InLine.
        if (errorUri != null) {
            trackingMultimap.put(Ad.TrackingType.ERROR, TrackingEvent.create(errorUri, inLine.getError()));
        }
        return trackingMultimap;
    }

}
