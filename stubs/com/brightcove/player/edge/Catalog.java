// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small in-memory catalog the host fills with addVideo(). Creating one makes it the instance
 * getInstance() returns. Look-ups hand a fresh copy of the video to the listener on the main
 * looper.
 */
public class Catalog {
    private static Catalog instance;
    private final List<Video> videos = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Catalog() {
        instance = this;
    }

    /** null until a catalog exists (or after setInstance(null)). */
    public static Catalog getInstance() { return instance; }

    public static void setInstance(Catalog catalog) { instance = catalog; }

    public void addVideo(Video video) { videos.add(video); }

    /**
     * Both look-ups ignore the config argument and search only videos handed to addVideo(). This
     * differs from the Brightcove Catalog, which requests the video from the Playback API over the
     * network.
     */
    public void findVideoByID(String id, HttpRequestConfig config, VideoListener listener) {
        find(id, false, listener);
    }

    public void findVideoByReferenceID(String referenceId, HttpRequestConfig config, VideoListener listener) {
        find(referenceId, true, listener);
    }

    private void find(String key, boolean byReference, VideoListener listener) {
        Video found = null;
        for (Video video : videos) {
            if (key != null && key.equals(byReference ? video.getReferenceId() : video.getId())) {
                found = copy(video);
                break;
            }
        }
        final Video result = found;
        handler.post(() -> {
            if (result != null) {
                listener.onVideo(result);
            } else {
                listener.onError("Video not found: " + key);
            }
        });
    }

    private static Video copy(Video video) {
        Video copy = new Video();
        copy.getProperties().putAll(video.getProperties());
        for (Map.Entry<?, SourceCollection> e : video.getSourceCollections().entrySet()) {
            SourceCollection collection = new SourceCollection(e.getValue().getDeliveryType());
            for (Source source : e.getValue().getSources()) {
                collection.getSources().add(new Source(source.getProperties()));
            }
            copy.getSourceCollections().put(e.getValue().getDeliveryType(), collection);
        }
        return copy;
    }
}
