// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.mediacontroller;

import java.util.List;

public interface ThumbnailDocument {
    TimedThumbnail get(long positionMs);

    List<TimedThumbnail> getAll();
}
