// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.playback;

import com.brightcove.player.event.EventEmitter;

import java.util.HashMap;
import java.util.Map;

/** The view's playback engine state; setVolume emits "volumeChange" with a Float "volume". */
public class MediaPlayback<T> {
    private final EventEmitter eventEmitter;
    private float volume = 1f;
    private boolean playingAudioOnly;

    public MediaPlayback(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public float getVolume() { return volume; }

    public void setVolume(float volume) {
        this.volume = volume;
        Map<String, Object> properties = new HashMap<>();
        properties.put("volume", volume);
        eventEmitter.emit("volumeChange", properties);
    }

    public boolean isPlayingAudioOnly() { return playingAudioOnly; }

    public void setPlayingAudioOnly(boolean audioOnly) { playingAudioOnly = audioOnly; }
}
