// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.mediacontroller;

import android.net.Uri;

/** A thumbnail image shown for a time range (ms). */
public class TimedThumbnail {
    private final long startMs;
    private final long endMs;
    private final Uri uri;

    public TimedThumbnail(long startMs, long endMs, Uri uri) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.uri = uri;
    }

    public long getStartTime() { return startMs; }

    public long getEndTime() { return endMs; }

    public Uri getUri() { return uri; }
}
