// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.PlaybackController;
import com.brightcove.player.controller.SourceController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.MediaControllerConfig;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.playback.MediaPlayback;
import com.brightcove.player.util.NumberUtil;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain player view. add(video) selects a source with the source controller's selector, reads
 * its HLS playlist over HTTP (synchronously) for the media length, and emits didSelectSource,
 * didSetSource, videoDurationChanged and didSetVideo. A playlist without #EXT-X-ENDLIST is live:
 * duration -1 and a live window of the playlist's length. While playing, the playhead follows
 * SystemClock.uptimeMillis(); "progress" goes out every 500 ms, "completed" at the end.
 * The view's own reactions to play, pause, seekTo, setMediaControllerConfig,
 * restoreDefaultMediaController and showMediaControls run after the listeners unless prevented.
 * Every event is queued with emit(), so run the main looper to deliver them.
 */
public class BaseVideoView extends FrameLayout {
    public static final long PROGRESS_INTERVAL_MS = 500;

    private final EventEmitterImpl eventEmitter = new EventEmitterImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SourceController sourceController = new SourceController();
    private final PlaybackController playbackController = new PlaybackController();
    private final VideoDisplayComponent videoDisplay = new VideoDisplayComponent(this);
    private final BrightcoveMediaController brightcoveMediaController = new BrightcoveMediaController(this);
    private final MediaPlayback<BaseVideoView> playback = new MediaPlayback<>(eventEmitter);
    private final Runnable progressTick = this::onProgressTick;
    private MediaController mediaController;

    private Video video;
    private Source source;
    private boolean loaded;
    private boolean live;
    private long durationMs = -1;
    private long liveWindowMs;
    private boolean playing;
    private long positionMs;
    private long clockBaseMs;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        eventEmitter.setDefaultListener("play", e -> onPlay());
        eventEmitter.setDefaultListener("pause", e -> onPause());
        eventEmitter.setDefaultListener("seekTo", this::onSeekTo);
        eventEmitter.setDefaultListener("setMediaControllerConfig", e -> {
            Object config = e.properties.get("mediaControllerConfig");
            if (config instanceof MediaControllerConfig) {
                brightcoveMediaController.setConfig((MediaControllerConfig) config);
                eventEmitter.emit("controlBarCreated");
            }
        });
        eventEmitter.setDefaultListener("restoreDefaultMediaController", e -> brightcoveMediaController.restoreDefault());
        eventEmitter.setDefaultListener("showMediaControls", e -> brightcoveMediaController.show());
    }

    public EventEmitter getEventEmitter() { return eventEmitter; }

    public SourceController getSourceController() { return sourceController; }

    public PlaybackController getPlaybackController() { return playbackController; }

    public VideoDisplayComponent getVideoDisplay() { return videoDisplay; }

    public BrightcoveMediaController getBrightcoveMediaController() { return brightcoveMediaController; }

    public MediaController getMediaController() { return mediaController; }

    public void setMediaController(MediaController mediaController) { this.mediaController = mediaController; }

    public MediaPlayback<?> getPlayback() { return playback; }

    public Video getCurrentVideo() { return video; }

    public Source getCurrentSource() { return source; }

    public boolean isPlaying() { return playing; }

    /** The playhead in ms; -1 before a source is loaded. */
    public long getCurrentPositionLong() {
        if (!loaded) {
            return -1;
        }
        // The playhead is worked out from the uptime clock alone, and no media is decoded or
        // rendered. The real view instead takes the position from its playback engine.
        long position = playing ? positionMs + SystemClock.uptimeMillis() - clockBaseMs : positionMs;
        return live ? position : Math.min(position, durationMs);
    }

    /** Selects a source, loads its playlist and announces the video (see the class comment). */
    public void add(Video video) {
        handler.removeCallbacks(progressTick);
        this.video = video;
        source = null;
        loaded = playing = live = false;
        positionMs = 0;
        durationMs = -1;
        Source selected;
        try {
            selected = sourceController.getSourceSelector().selectSource(video);
        } catch (NoSourceFoundException e) {
            emitError("No source found", e);
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("source", selected);
        eventEmitter.emit("didSelectSource", properties);
        long[] playlist;
        try {
            // Only HLS is read here: the source URL must answer with an #EXTM3U playlist, so DASH
            // or MP4 sources end in an "error" event, whereas the real view plays those delivery
            // types through its player. The request also blocks the calling thread until the whole
            // body has been read.
            playlist = loadPlaylist(URI.create(selected.getUrl()), 0);
        } catch (Exception e) {
            emitError("Could not load " + selected.getUrl(), e);
            return;
        }
        source = selected;
        loaded = true;
        live = playlist[1] == 0;
        durationMs = live ? -1 : playlist[0];
        liveWindowMs = live ? playlist[0] : 0;
        eventEmitter.emit("didSetSource", properties);
        Map<String, Object> durationChanged = new HashMap<>();
        putLong(durationChanged, "duration", durationMs);
        putLong(durationChanged, "minPosition", 0);
        putLong(durationChanged, "maxPosition", live ? liveWindowMs : durationMs);
        putLong(durationChanged, "liveWindowDuration", liveWindowMs);
        eventEmitter.emit("videoDurationChanged", durationChanged);
        Map<String, Object> setVideo = new HashMap<>();
        setVideo.put("video", video);
        eventEmitter.emit("didSetVideo", setVideo);
    }

    /** Emits "play"; unless prevented the view starts playing and emits "didPlay". */
    public void start() {
        eventEmitter.emit("play");
    }

    /** Emits "pause"; unless prevented the view pauses and emits "didPause". */
    public void pause() {
        eventEmitter.emit("pause");
    }

    /** The user's seek: emits "seekTo" with seekPositionLong and restoreSeekPositionLong -1. */
    public void seekTo(long positionMs) {
        Map<String, Object> properties = new HashMap<>();
        putLong(properties, "seekPosition", positionMs);
        properties.put("restoreSeekPositionLong", -1L);
        eventEmitter.emit("seekTo", properties);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return brightcoveMediaController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    private void onPlay() {
        if (!loaded || playing) {
            return;
        }
        playing = true;
        clockBaseMs = SystemClock.uptimeMillis();
        emitWithPlayhead("didPlay", positionMs);
        scheduleProgress(positionMs);
    }

    private void onPause() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPositionLong();
        playing = false;
        handler.removeCallbacks(progressTick);
        emitWithPlayhead("didPause", positionMs);
    }

    private void onSeekTo(Event event) {
        long target = event.properties.containsKey("seekPositionLong")
                ? event.getLongProperty("seekPositionLong") : event.getIntegerProperty("seekPosition");
        if (!loaded || target < 0) {
            return;
        }
        positionMs = live ? target : Math.min(target, durationMs);
        clockBaseMs = SystemClock.uptimeMillis();
        if (playing) {
            scheduleProgress(positionMs);
        }
        Map<String, Object> properties = new HashMap<>();
        putLong(properties, "seekPosition", positionMs);
        eventEmitter.emit("didSeekTo", properties);
    }

    private void scheduleProgress(long position) {
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, live ? PROGRESS_INTERVAL_MS
                : Math.max(0, Math.min(PROGRESS_INTERVAL_MS, durationMs - position)));
    }

    private void onProgressTick() {
        if (!playing) {
            return;
        }
        long position = getCurrentPositionLong();
        Map<String, Object> properties = new HashMap<>();
        putLong(properties, "playheadPosition", position);
        putLong(properties, "duration", durationMs);
        if (!live && position >= durationMs) {
            positionMs = durationMs;
            playing = false;
            eventEmitter.emit("completed", properties);
            return;
        }
        long max = live ? Math.max(liveWindowMs, position) : durationMs;
        putLong(properties, "minPosition", live ? max - liveWindowMs : 0);
        putLong(properties, "maxPosition", max);
        eventEmitter.emit("progress", properties);
        scheduleProgress(position);
    }

    private void emitWithPlayhead(String type, long position) {
        Map<String, Object> properties = new HashMap<>();
        putLong(properties, "playheadPosition", position);
        eventEmitter.emit(type, properties);
    }

    private void emitError(String message, Throwable error) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorMessage", message);
        properties.put("error", error);
        eventEmitter.emit("error", properties);
    }

    /** Puts key+"Long" (Long) and key (Integer). */
    private static void putLong(Map<String, Object> properties, String key, long value) {
        properties.put(key + "Long", value);
        properties.put(key, NumberUtil.safeLongToInt(value));
    }

    /** {total ms of #EXTINF, 1 if #EXT-X-ENDLIST else 0}; a master playlist follows its first variant. */
    private static long[] loadPlaylist(URI uri, int depth) throws IOException {
        String body = new HttpService().doGetRequest(uri);
        if (!body.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        String[] lines = body.split("\r?\n");
        double seconds = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF") && depth < 3) {
                for (int j = i + 1; j < lines.length; j++) {
                    String next = lines[j].trim();
                    if (!next.isEmpty() && !next.startsWith("#")) {
                        return loadPlaylist(uri.resolve(next), depth + 1);
                    }
                }
            } else if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
            }
        }
        return new long[] {Math.round(seconds * 1000), body.contains("#EXT-X-ENDLIST") ? 1 : 0};
    }
}
