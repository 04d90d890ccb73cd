// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;

public final class VideoUtil {
    /** How long source URLs stay valid after the "manifestTimestamp" property (epoch ms). */
    public static final long MANIFEST_TTL_MS = 60L * 60L * 1000L;

    private VideoUtil() {
    }

    /** False only when "manifestTimestamp" is older than MANIFEST_TTL_MS; no stamp is valid. */
    public static boolean isManifestTtlValid(Video video) {
        Object stamp = video.getProperties().get("manifestTimestamp");
        if (!(stamp instanceof Number)) {
            return true;
        }
        return System.currentTimeMillis() - ((Number) stamp).longValue() < MANIFEST_TTL_MS;
    }

    /** Keeps only the source collection of the given delivery type. */
    public static void filterSourcesOnDeliveryType(Video video, DeliveryType type) {
        if (type != null) {
            video.getSourceCollections().keySet().retainAll(java.util.Collections.singleton(type));
        }
    }

    /** Drops the sidecar caption list (the "captionSources" property). */
    public static void removeSidecarClosedCaptionSources(Video video) {
        video.getProperties().remove("captionSources");
    }
}
