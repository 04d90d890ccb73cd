// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Picks the first HLS source with a URL. */
public class HlsSourceSelector implements SourceSelector {
    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        SourceCollection collection = video == null ? null : video.getSourceCollections().get(DeliveryType.HLS);
        if (collection != null) {
            for (Source source : collection.getSources()) {
                if (source.getUrl() != null) {
                    return source;
                }
            }
        }
        throw new NoSourceFoundException("No HLS source found");
    }
}
