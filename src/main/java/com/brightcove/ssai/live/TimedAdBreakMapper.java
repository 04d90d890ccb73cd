/*
 * Converts one VMAP ad break into the player's ad break starting at a given offset. A break whose
 * extensions include an ad source placeholder becomes a slate that lasts the placeholder duration
 * rounded to whole seconds. Any other break goes through AdBreak.create with an AdBreakMapper
 * built for the content length.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.common.Extension;
import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.AdSourcePlaceholder;
import com.brightcove.iabparser.vmap.AdBreak;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdBreakMapper;

class TimedAdBreakMapper implements Function2<AdBreak, Long, com.brightcove.ssai.ad.AdBreak> {
    /**
     * Milliseconds per second, used by the slate rounding step.
     */
    private static final long MILLISECONDS = 1000L;
    private final AdBreakMapper mAdBreakMapper;

    TimedAdBreakMapper(long contentLength) {
        // Only the content length comes from the caller; the payload length is fixed at
        // Long.MAX_VALUE.
        mAdBreakMapper = new AdBreakMapper(contentLength, Long.MAX_VALUE);
    }

    @NonNull
    @Override
    public com.brightcove.ssai.ad.AdBreak apply(@NonNull AdBreak vastAdBreak,
                                                @NonNull Long adsOffset) throws Exception {
        com.brightcove.ssai.ad.AdBreak austinAdBreak;
        AdSourcePlaceholder adSourcePlaceholder = findAdSourcePlaceholder(vastAdBreak);
        if (adSourcePlaceholder != null) {
            austinAdBreak = createAdBreakWithAdSourcePlaceholder(adSourcePlaceholder, adsOffset);
        } else {
            austinAdBreak = com.brightcove.ssai.ad.AdBreak.create(adsOffset, vastAdBreak, mAdBreakMapper);
        }
        return austinAdBreak;
    }

    @NonNull
    private com.brightcove.ssai.ad.AdBreak createAdBreakWithAdSourcePlaceholder
            (@NonNull AdSourcePlaceholder adSourcePlaceholder, long adsOffset) {
        long durationMs = adSourcePlaceholder.getDurationMs();
        // Round the slate duration to the nearest second.
        durationMs = Math.round(durationMs / (float) MILLISECONDS) * MILLISECONDS;
        // The slate ends at its start offset plus the rounded duration, so an offset of 60,000
        // with 2,000 ms gives an end of 62,000.
        long endMs = adsOffset + durationMs;
        return com.brightcove.ssai.ad.AdBreak.createSlate(adsOffset, endMs);
    }

    @Nullable
    private AdSourcePlaceholder findAdSourcePlaceholder(@NonNull AdBreak vmapAdBreak) {
        AdSourcePlaceholder adSourcePlaceholder = null;
        Extensions extensions = vmapAdBreak.getExtensions();
        if (extensions != null) {
            // The first extension that has a placeholder wins and later ones are ignored. With
            // null extensions, or with none holding a placeholder, null is returned and apply
            // takes the normal mapping path.
            for (Extension extension : extensions.getExtensionList()) {
                if (extension.getAdSourcePlaceholder() != null) {
                    adSourcePlaceholder = extension.getAdSourcePlaceholder();
                    break;
                }
            }
        }
        return adSourcePlaceholder;
    }
}
