// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/** One playable source; its URL and delivery type live in the mutable property map. */
public class Source {
    private final Map<String, Object> properties = new HashMap<>();

    public Source(String url, DeliveryType deliveryType) {
        properties.put("url", url);
        properties.put("deliveryType", deliveryType);
    }

    public Source(Map<String, Object> properties) {
        this.properties.putAll(properties);
    }

    /** The current "url" property. */
    public String getUrl() {
        Object url = properties.get("url");
        return url == null ? null : url.toString();
    }

    public DeliveryType getDeliveryType() {
        Object type = properties.get("deliveryType");
        return type instanceof DeliveryType ? (DeliveryType) type : DeliveryType.fromUrl(getUrl());
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Source" + properties;
    }
}
