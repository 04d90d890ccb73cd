// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.display;

import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.view.BaseVideoView;

/** The view's display: reports the playhead and hands ID3 text frames to its listener. */
public class VideoDisplayComponent {
    private final BaseVideoView videoView;
    private TextInformationFrameListener frameListener = TextInformationFrameListener.DISABLED;

    public VideoDisplayComponent(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    /** The playhead in ms; -1 before a video is loaded. */
    public long getPlayerCurrentPosition() {
        return videoView.getCurrentPositionLong();
    }

    public void setTextInformationFrameListener(TextInformationFrameListener listener) {
        frameListener = listener == null ? TextInformationFrameListener.DISABLED : listener;
    }

    public TextInformationFrameListener getTextInformationFrameListener() { return frameListener; }

    /** Delivers an ID3 text frame at the current playhead (call on the main thread). */
    public void onTextInformationFrame(TextInformationFrame frame) {
        onTextInformationFrame(frame, getPlayerCurrentPosition());
    }

    /** Delivers an ID3 text frame at the given playhead in ms (call on the main thread). */
    public void onTextInformationFrame(TextInformationFrame frame, long playheadPositionMs) {
        frameListener.onTextInformationFrame(frame, playheadPositionMs);
    }
}
