package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

/**
 * Listens for changes of the {@link AdOverlayConfig}.
 */
public interface AdOverlayConfigListener {

    void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig);
}
