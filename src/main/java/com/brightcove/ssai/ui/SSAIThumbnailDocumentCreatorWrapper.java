package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.ThumbnailDocumentCreator;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;
import java.util.Objects;

/**
 * Keeps the player's thumbnail creator but wraps every document it creates, so lookups go through
 * the timeline mapping.
 */
public class SSAIThumbnailDocumentCreatorWrapper implements ThumbnailDocumentCreator {

    @NonNull
    private final ThumbnailDocumentCreator mThumbnailDocumentCreator;

    @NonNull
    private final Timeline mTimeline;

    /**
     * Wraps a default {@link ThumbnailDocumentCreator} implementation. You should not need to use
     * this directly.
     */
    public SSAIThumbnailDocumentCreatorWrapper(
            @NonNull ThumbnailDocumentCreator thumbnailDocumentCreator,
            @NonNull Timeline timeline) {
        mThumbnailDocumentCreator = Objects.requireNonNull(thumbnailDocumentCreator, "ThumbnailDocumentCreator cannot be null");
        mTimeline = Objects.requireNonNull(timeline, "Timeline cannot be null");
    }

    /**
     * Wraps a {@link ThumbnailDocument} so that its {@link ThumbnailDocument#get(long)} calls the
     * wrapped document and can return an instance of {@link TimedThumbnail}. You should not need to
     * use this method directly.
     *
     * @param timedThumbnailList an instance of {@link List<TimedThumbnail>}.
     */
    @NonNull
    @Override
    public ThumbnailDocument createThumbnailDocument(@NonNull List<TimedThumbnail> timedThumbnailList) {
        // Each call wraps the delegate's new document. All documents created here share this one
        // timeline reference.
        return new SSAIThumbnailDocument(
                mThumbnailDocumentCreator.createThumbnailDocument(timedThumbnailList),
                mTimeline
        );
    }
}
