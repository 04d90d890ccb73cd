// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.broadcasts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Adds up the time (ms) the music stream spends at volume 0 while monitoring. The volume is
 * sampled every SAMPLE_MS on the main looper and whenever the total is read or monitoring stops;
 * a sample that finds volume 0 counts the whole time since the previous sample.
 */
public class VolumeChangeMonitor {
    public static final long SAMPLE_MS = 100;

    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, SAMPLE_MS);
        }
    };
    private boolean monitoring;
    private long lastSampleMs;
    private long volumeZeroMs;

    public VolumeChangeMonitor(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Starts a new count. */
    public synchronized void startMonitoring() {
        handler.removeCallbacks(sampler);
        monitoring = true;
        volumeZeroMs = 0;
        lastSampleMs = SystemClock.elapsedRealtime();
        handler.postDelayed(sampler, SAMPLE_MS);
    }

    public synchronized void stopMonitoring() {
        sample();
        monitoring = false;
        handler.removeCallbacks(sampler);
    }

    public synchronized long getVolumeZeroDuration() {
        sample();
        return volumeZeroMs;
    }

    private synchronized void sample() {
        if (!monitoring) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (isMuted()) {
            volumeZeroMs += now - lastSampleMs;
        }
        lastSampleMs = now;
    }

    private boolean isMuted() {
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }
}
