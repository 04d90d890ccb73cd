// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.controller;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;

/** Holds the selector the view uses for the next added video (default: HLS, else any source). */
public class SourceController {
    private static final SourceSelector DEFAULT = video -> {
        try {
            return new HlsSourceSelector().selectSource(video);
        } catch (NoSourceFoundException e) {
            if (video != null) {
                for (SourceCollection collection : video.getSourceCollections().values()) {
                    for (Source source : collection.getSources()) {
                        if (source.getUrl() != null) {
                            return source;
                        }
                    }
                }
            }
            throw new NoSourceFoundException("No source found");
        }
    };

    private SourceSelector sourceSelector = DEFAULT;

    public SourceSelector getSourceSelector() { return sourceSelector; }

    /** null restores the default selector. */
    public void setSourceSelector(SourceSelector selector) {
        sourceSelector = selector == null ? DEFAULT : selector;
    }
}
