/*
 * A package-private contract that returns the merged item, or an empty Optional when nothing was
 * merged.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;

/**
 * Merges an incoming item into the current one. An empty result means nothing was merged.
 */
interface MergeStrategy<T> {

    Optional<T> merge(T current, T incoming);
}
