package com.brightcove.ssai.seek;

/**
 * A listener for SSAI media seeking.
 */
public interface SeekListener {
    /**
     * Called when a seek is initiated.
     *
     * @param absoluteEndPositionMs the playhead position that is the end of the requested seek.
     */
    void onSeekTo(long absoluteEndPositionMs);

    /**
     * Called after the media has been seeked to a new position.
     */
    void onSeekEnd();
}
