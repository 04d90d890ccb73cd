package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.player.util.functional.Function2;

import java.util.List;

/**
 * Factory methods for {@link Creative} instances.
 */
class Creatives {

    private Creatives() {
    }

    /**
     * Factory method to map from VAST specific {@link com.brightcove.iabparser.vast.Creative} type
     * to the SSAI abstraction.
     */
    @NonNull
    static <T> Creative create(
            long absoluteStartPosition,
            @NonNull List<T> input,
            @NonNull Function2<List<T>, Long, Creative> creativeMapper) throws Exception {
        // The mapper takes its arguments in the other order, with the list first and the start
        // position second.
        return creativeMapper.apply(input, absoluteStartPosition);
    }

    static Creative<?> create(@NonNull CreativeType<?> creativeType,
                              @NonNull List<CreativeType<?>> companionAds) {
        // The companion list is passed through without copying.
        return new CreativeBase<>(creativeType, companionAds);
    }
}
