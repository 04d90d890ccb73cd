package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.model.SSAIWrapper;

/**
 * Returns a Timeline subclass depending on the given Timeline type.
 */
public final class TimelineFactory {

    /**
     * Only the static create method is meant to be used, so instances are never built.
     */
    private TimelineFactory() {
    }

    /**
     * Builds the Timeline subclass that the type requires.
     * @param ssaiWrapper includes an instance of the VMAP parsed model.
     * @return Timeline
     * @throws Exception
     */
    @NonNull
    public static Timeline create(@NonNull SSAIWrapper ssaiWrapper) throws Exception {
        Timeline.Type timelineType = ssaiWrapper.getTimelineType();
        Timeline timeline;
        // A null type makes this enum switch throw a NullPointerException.
        switch(timelineType) {
            case DYNAMIC:
                timeline = new DynamicTimeline(ssaiWrapper);
                break;
            case STATIC:
            // default shares the STATIC branch, so any type other than DYNAMIC builds a
            // StaticTimeline.
            default:
                timeline = new StaticTimeline(ssaiWrapper);
                break;
        }
        return timeline;
    }

}
