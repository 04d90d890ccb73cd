/*
 * A single-method callback that receives the new TrackingConfig when it changes.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

/**
 * Listens for changes of the {@link TrackingConfig}.
 */
public interface TrackingConfigListener {

    void onTrackingConfigChanged(@NonNull TrackingConfig trackingConfig);
}
