/*
 * Builds a video's preview thumbnail sources from the thumbnail URL list in a VMAP document's
 * extensions. Each entry is mapped to a PreviewThumbnailFormat, and entries without a URL are
 * dropped. The resulting list is stored as the video's previewThumbnailSources property.
 */
package com.brightcove.ssai;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.ThumbnailURL;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.functional.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

class PreviewThumbnailUpdater {

    /**
     * Holds no state, so one instance is reused across update calls.
     */
    private SSAIThumbnailMapper ssaiThumbnailMapper = new SSAIThumbnailMapper();

    public void update(@NonNull Video video, @NonNull VMAP vmap) {

        Objects.requireNonNull(video, "Video cannot be null");
        Objects.requireNonNull(vmap, "VMAP cannot be null");

        Extensions extensions = vmap.getExtensions();
        // Missing extensions or a null list are treated as an empty list, so the property is still
        // set, to an empty list.
        List<ThumbnailURL> thumbnailURLList =  extensions != null && extensions.getThumbnailURLList() != null?
                extensions.getThumbnailURLList() : Collections.emptyList();

        List<PreviewThumbnailFormat> previewThumbnailFormatList = new ArrayList<>();

        for (ThumbnailURL thumbnailURL: thumbnailURLList) {
           PreviewThumbnailFormat format = ssaiThumbnailMapper.apply(thumbnailURL);
           // EMPTY marks an entry whose URL was null or empty.
           if (format != PreviewThumbnailFormat.EMPTY) {
               previewThumbnailFormatList.add(format);
           }
        }

        // Overwrites any value previously stored under this key.
        video.getProperties().put("previewThumbnailSources", previewThumbnailFormatList);
    }

    private static class SSAIThumbnailMapper implements Function<ThumbnailURL, PreviewThumbnailFormat> {
        @Override
        @NonNull
        public PreviewThumbnailFormat apply(
                @NonNull ThumbnailURL thumbnailURL) {
            Objects.requireNonNull(thumbnailURL, "ThumbnailURL cannot be null");

            String url = thumbnailURL.getUrl();
            // TextUtils.isEmpty is true for both null and empty strings; otherwise the width,
            // height and bandwidth are copied as given.
            return TextUtils.isEmpty(url) ? PreviewThumbnailFormat.EMPTY
                    : new PreviewThumbnailFormat(
                            Uri.parse(url),
                            thumbnailURL.getWidth(),
                            thumbnailURL.getHeight(),
                            thumbnailURL.getBandwidth());
        }
    }
}
