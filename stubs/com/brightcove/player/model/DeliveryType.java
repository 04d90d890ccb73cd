// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.model;

import java.util.Locale;

public enum DeliveryType {
    HLS, DASH, MP4, UNKNOWN;

    /** The delivery type a URL's path suggests (.m3u8, .mpd, .mp4). */
    public static DeliveryType fromUrl(String url) {
        if (url == null) {
            return UNKNOWN;
        }
        String path = url.split("[?#]")[0].toLowerCase(Locale.ROOT);
        if (path.endsWith(".m3u8")) return HLS;
        if (path.endsWith(".mpd")) return DASH;
        if (path.endsWith(".mp4")) return MP4;
        return UNKNOWN;
    }
}
