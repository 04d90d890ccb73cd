/*
 * Converts a parsed VMAP ad break into an AdBreak placed on the absolute timeline, for use with
 * AdBreak.create(adsOffset, input, mapFunc). apply works out the break id, its start and its
 * clamped end. It then sorts the VAST ads by sequence and maps each one through an AdMapper,
 * laying the valid ads end to end from the break start. The content and payload lengths set at
 * construction are shared by every call, and a malformed source raises InvalidVMAPException.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vast.VAST;
import com.brightcove.iabparser.vmap.AdSource;
import com.brightcove.iabparser.vmap.VASTAdData;
import com.brightcove.iabparser.vmap.VASTData;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public class AdBreakMapper implements Function2<com.brightcove.iabparser.vmap.AdBreak, Long, AdBreak> {

    /**
     * Used only to place post-rolls, whose offset becomes the end of the content.
     */
    private final long mContentLength;

    /**
     * Upper bound for the break end position; it is also passed to each AdMapper.
     */
    private final long mPayloadLength;


    /**
     * @param contentLength content video length in ms
     * @param payloadLength length of the sequence of ads to be played starting at offset ms
     */
    public AdBreakMapper(long contentLength, long payloadLength) {
        mContentLength = contentLength;
        mPayloadLength = payloadLength;
    }

    @NonNull
    @Override
    public AdBreak apply(@NonNull final com.brightcove.iabparser.vmap.AdBreak vastAdBreak, @NonNull final Long adsOffset) throws Exception {
        // The VMAP break id wins. When it is null or empty the AdSource id is used, and failing
        // that an empty string.
        String adBreakId = vastAdBreak.getBreakId() == null ? "" : vastAdBreak.getBreakId();
        AdSource adSource = vastAdBreak.getAdSource();
        if (TextUtils.isEmpty(adBreakId)) {
            adBreakId = adSource != null && adSource.getId() != null ? adSource.getId() : "";
        }
        // Duration and offset arrive in microseconds and are converted with
        // Timeline.MILLISECONDS_IN_MICROS; integer division drops any remainder.
        long adBreakDurationMs = vastAdBreak.getDurationUs() / Timeline.MILLISECONDS_IN_MICROS;
        boolean isPostRoll = (vastAdBreak.getTimeOffsetUs() == Long.MAX_VALUE);
        long adBreakOffsetMs;
        if (isPostRoll) {
            // if the timeOffset equals the Long.MAX_VALUE then it is a postroll, placed at the end of the content
            adBreakOffsetMs = mContentLength;
        } else {
            adBreakOffsetMs = vastAdBreak.getTimeOffsetUs() / Timeline.MILLISECONDS_IN_MICROS;
        }

        long adBreakStartPosition;
        // For POSITION offsets the break starts at adsOffset alone. Otherwise the converted time
        // offset is added, so an offset of 10000 ms with adsOffset 5000 starts the break at 15000.
        if (vastAdBreak.getOffsetType().equals(com.brightcove.iabparser.vmap.AdBreak.OffsetType.POSITION)) {
            adBreakStartPosition = adsOffset;
        } else {
            adBreakStartPosition = adBreakOffsetMs + adsOffset;
        }

        // Continuing the example, a 30000 ms duration ends at 45000, cut to 40000 if the payload
        // is 40000 ms long.
        long adBreakEndPosition = adBreakStartPosition + adBreakDurationMs;
        if (adBreakEndPosition > mPayloadLength) {
            adBreakEndPosition = mPayloadLength;
        }

        Deque<Ad> ssaiAds = new ArrayDeque<>();
        AdMapper adMapper = new AdMapper(mPayloadLength);

        if (adSource != null) {
            VASTData vastData = adSource.getVASTData();
            VASTAdData vastAdData = adSource.getVASTAdData();
            // When both are present, VASTData takes precedence over VASTAdData.
            if (vastData == null && vastAdData == null) {
                throw new InvalidVMAPException("AdSource does not contain VASTData nor VASTAdData");
            } else {
                VAST vast;
                if (vastData != null) {
                    vast = vastData.getVAST();
                } else {
                    vast = vastAdData.getVAST();
                }
                if (vast != null) {
                    // Set the ads in the correct sequence
                    List<com.brightcove.iabparser.vast.Ad> vastAds = vast.getAdList();
                    // Sorts the list that getAdList returns. Ads with equal sequences compare
                    // equal and keep their order, because Collections.sort is stable.
                    Collections.sort(vastAds, new SortBySequenceId());

                    // Save the start position of the first ad
                    long adStartPosition = adBreakStartPosition;
                    // Each valid ad starts where the previous one ended: ads of 10000 and 15000 ms
                    // starting at 15000 occupy 15000–25000 and 25000–40000. Invalid ads are
                    // dropped and don't move the position forward, and the break keeps its own
                    // start and end whatever the ads add up to.
                    for (com.brightcove.iabparser.vast.Ad vastAd : vastAds) {
                        Ad ssaiAd = adMapper.apply(vastAd, adStartPosition);
                        if (Ads.isValid(ssaiAd)) {
                            ssaiAds.add(ssaiAd);
                            adStartPosition += ssaiAd.getDuration();
                        }
                    }
                } else {
                    throw new InvalidVMAPException("VASTData does not contain VAST");
                }
                return AdBreak.create(adBreakId, adBreakStartPosition, adBreakEndPosition, ssaiAds);
            }
        } else {
            throw new InvalidVMAPException("AdBreak does not contain AdSource");
        }
    }

    /**
     * Sort ads in the correct sequence
     */
    private class SortBySequenceId implements Comparator<com.brightcove.iabparser.vast.Ad> {
        /**
         * Orders ads by getSequenceAsInt in ascending order; equal sequences return 0.
         */
        @Override
        public int compare(com.brightcove.iabparser.vast.Ad o1, com.brightcove.iabparser.vast.Ad o2) {
            int result = 0;
            if (o1.getSequenceAsInt() < o2.getSequenceAsInt()) {
                result = -1;
            } else if (o1.getSequenceAsInt() > o2.getSequenceAsInt()) {
                result = 1;
            }
            return result;
        }
    }
}
