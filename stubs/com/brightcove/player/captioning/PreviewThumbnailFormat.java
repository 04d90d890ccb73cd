// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.captioning;

import android.net.Uri;

/** One preview-thumbnail track. */
public class PreviewThumbnailFormat {
    public static final PreviewThumbnailFormat EMPTY = new PreviewThumbnailFormat(Uri.EMPTY, 0, 0, 0);

    private final Uri uri;
    private final long width;
    private final long height;
    private final long bandwidth;

    public PreviewThumbnailFormat(Uri uri, long width, long height, long bandwidth) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.bandwidth = bandwidth;
    }

    public Uri getUri() { return uri; }

    public long getWidth() { return width; }

    public long getHeight() { return height; }

    public long getBandwidth() { return bandwidth; }
}
