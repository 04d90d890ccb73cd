// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.model;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** The sources of one delivery type. */
public class SourceCollection {
    private final DeliveryType deliveryType;
    private final Set<Source> sources = new LinkedHashSet<>();

    public SourceCollection(DeliveryType deliveryType, Source... sources) {
        this.deliveryType = deliveryType;
        this.sources.addAll(Arrays.asList(sources));
    }

    public DeliveryType getDeliveryType() { return deliveryType; }

    /** Live, mutable set in insertion order. */
    public Set<Source> getSources() { return sources; }
}
