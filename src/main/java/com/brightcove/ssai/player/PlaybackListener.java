/*
 * Callbacks for play, pause and completion events, each passing the playhead position at that
 * moment.
 */
package com.brightcove.ssai.player;

public interface PlaybackListener {
    void onPlay(long playheadPosition);

    void onPause(long playheadPosition);

    void onComplete(long playheadPosition);
}
