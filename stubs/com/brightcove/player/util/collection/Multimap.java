// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Several values per key, in insertion order. */
public class Multimap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** The values of the key; an empty list when there are none. */
    public List<V> get(K key) {
        List<V> values = map.get(key);
        return values == null ? new ArrayList<>() : values;
    }
}
