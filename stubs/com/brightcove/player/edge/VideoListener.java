// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public interface VideoListener {
    void onVideo(Video video);

    /** Called when the catalog has no such video. */
    default void onError(String error) {
    }
}
