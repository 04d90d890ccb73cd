// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A video: a mutable property map (keys "id", "referenceId", "durationLong", "duration", ...)
 * and a mutable map of source collections by delivery type.
 */
public class Video {
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<DeliveryType, SourceCollection> sourceCollections = new LinkedHashMap<>();

    public Video() {
    }

    /** A video with one source at the URL, its delivery type taken from the URL. */
    public static Video createVideo(String url) {
        DeliveryType type = DeliveryType.fromUrl(url);
        Video video = new Video();
        video.sourceCollections.put(type, new SourceCollection(type, new Source(url, type)));
        return video;
    }

    public Map<String, Object> getProperties() { return properties; }

    public Map<DeliveryType, SourceCollection> getSourceCollections() { return sourceCollections; }

    public String getId() { return stringProperty("id"); }

    public String getReferenceId() { return stringProperty("referenceId"); }

    /** "durationLong" (else "duration") in ms; -1 when unknown. */
    public long getDurationLong() {
        Object v = properties.containsKey("durationLong") ? properties.get("durationLong") : properties.get("duration");
        return v instanceof Number ? ((Number) v).longValue() : -1;
    }

    /** "duration" (else "durationLong") in ms; -1 when unknown. */
    public int getDuration() {
        Object v = properties.containsKey("duration") ? properties.get("duration") : properties.get("durationLong");
        return v instanceof Number ? ((Number) v).intValue() : -1;
    }

    private String stringProperty(String key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    @Override
    public String toString() {
        return "Video" + properties + sourceCollections.keySet();
    }
}
