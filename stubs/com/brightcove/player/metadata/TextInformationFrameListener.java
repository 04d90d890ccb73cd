// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.metadata;

/** Gets each ID3 text frame with the playhead (ms) it belongs to, on the main thread. */
public interface TextInformationFrameListener {
    TextInformationFrameListener DISABLED = (frame, playheadPositionMs) -> { };

    void onTextInformationFrame(TextInformationFrame frame, long playheadPositionMs);
}
