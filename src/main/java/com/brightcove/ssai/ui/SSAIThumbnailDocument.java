package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;
import java.util.Objects;

/**
 * Maps seek bar (relative) positions to absolute stream positions before looking up thumbnails.
 * The wrapped document is always queried with absolute positions.
 */
public final class SSAIThumbnailDocument implements ThumbnailDocument {

    @NonNull
    private final ThumbnailDocument mThumbnailDocument;

    @NonNull
    private final Timeline mTimeline;

    /**
     * Wraps a default {@link ThumbnailDocument} implementation. You should not need to
     * use this directly.
     *
     * @param defaultThumbnailDocument An instance of {@link ThumbnailDocument}.
     * @param timeline A reference to the timeline.
     */
    public SSAIThumbnailDocument(
            @NonNull ThumbnailDocument defaultThumbnailDocument,
            @NonNull Timeline timeline) {
        mThumbnailDocument = Objects.requireNonNull(defaultThumbnailDocument, "ThumbnailDocument cannot be null");
        mTimeline = Objects.requireNonNull(timeline, "Timeline cannot be null");
    }

    /**
     * Returns an instance of {@link TimedThumbnail} given a relative playhead position.
     *
     * @param relativePosition a timeline relative position.
     * @return a {@link TimedThumbnail} given a relative playhead position.
     */
    @NonNull
    @Override
    public TimedThumbnail get(long relativePosition) {
        // The timeline does the relative-to-absolute conversion. For example, a relative position
        // past an ad pod maps to a later absolute position.
        long absolutePosition = mTimeline.getAbsolutePlayheadPosition(relativePosition);
        return mThumbnailDocument.get(absolutePosition);
    }

    /***
     * Returns a list of all known {@link TimedThumbnail} objects.
     * @return a list of all known {@link TimedThumbnail} objects.
     */
    @NonNull
    @Override
    public List<TimedThumbnail> getAll() {
        // Returned unchanged, so these thumbnails keep the wrapped document's own times.
        return mThumbnailDocument.getAll();
    }
}
