/*
 * Bundles a video with an optional VMAP and the timeline type that decides how its timeline is
 * built. The two factories are the only way to create one: a static wrapper carries the caller's
 * VMAP, and a dynamic wrapper always holds a null VMAP.
 */
package com.brightcove.ssai.data.model;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Wrapper to hold a {@link Video}, a {@link VMAP} and a {@link Timeline.Type}
 */
public class SSAIWrapper {

    @NonNull
    public static SSAIWrapper createWithStaticTimeline(VMAP vmap, Video video) {
        return new SSAIWrapper(vmap, video, Timeline.Type.STATIC);
    }

    @NonNull
    public static SSAIWrapper createWithDynamicTimeline(Video video) {
        return new SSAIWrapper(null, video, Timeline.Type.DYNAMIC);
    }

    /**
     * The constructor is private so the type and VMAP stay paired as the factories set them, and
     * no field is reassigned after construction.
     */
    private SSAIWrapper(VMAP vmap, Video video, Timeline.Type type) {
        mVMAP = vmap;
        mVideo = video;
        mType = type;
    }

    private Video mVideo;
    private VMAP mVMAP;
    private Timeline.Type mType;

    public Video getVideo() {
        return mVideo;
    }

    public VMAP getVMAP() {
        return mVMAP;
    }

    public Timeline.Type getTimelineType() {
        return mType;
    }
}
