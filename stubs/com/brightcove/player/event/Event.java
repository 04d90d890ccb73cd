// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/** An event on the bus: a type and a mutable property map shared by every listener. */
public class Event {
    public Map<String, Object> properties;
    private final String type;
    private boolean propagationStopped;
    private boolean defaultPrevented;

    public Event(String type) {
        this(type, new HashMap<>());
    }

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    public String getType() { return type; }

    public Map<String, Object> getProperties() { return properties; }

    /** Any Number converted to long; -1 when the key is missing or not a number. */
    public long getLongProperty(String key) {
        Object v = properties.get(key);
        return v instanceof Number ? ((Number) v).longValue() : -1;
    }

    /** Any Number converted to int; -1 when the key is missing or not a number. */
    public int getIntegerProperty(String key) {
        Object v = properties.get(key);
        return v instanceof Number ? ((Number) v).intValue() : -1;
    }

    /** The value if it is of the given type, else null. */
    public <T> T getProperty(String key, Class<T> type) {
        Object v = properties.get(key);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** Later listeners don't get this event. */
    public void stopPropagation() { propagationStopped = true; }

    /** The host's own reaction to this event is skipped. */
    public void preventDefault() { defaultPrevented = true; }

    public boolean isPropagationStopped() { return propagationStopped; }

    public boolean isDefaultPrevented() { return defaultPrevented; }

    @Override
    public String toString() {
        return "Event{" + type + ", " + properties + "}";
    }
}
