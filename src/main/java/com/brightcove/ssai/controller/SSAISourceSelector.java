/*
 * Chooses the playback source for a video with server-side ads. Only sources that carry a vmap
 * property can be chosen. DASH is tried first, then HLS with ext_x_version "5", then "4", then any
 * HLS, and NoSourceFoundException is thrown when nothing qualifies.
 */
package com.brightcove.ssai.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;
import java.util.Set;

public class SSAISourceSelector implements SourceSelector {

    @Override
    @NonNull
    public Source selectSource(@NonNull Video video) throws NoSourceFoundException {
        if (video == null) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
        }

        Source source;
        SourceCollection sources;
        Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
        // A missing or empty map of collections ends here, with an exception that carries no
        // message.
        if (sourceCollections != null && sourceCollections.size() != 0) {
            // Prefer DASH, then HLS with profile version 5, then 4, then any HLS.
            sources = sourceCollections.get(DeliveryType.DASH);
            source = findSourceByType(sources, DeliveryType.DASH, null);

            if (source == null) {
                sources = sourceCollections.get(DeliveryType.HLS);
                source = findSourceByType(sources, DeliveryType.HLS, "5");
                if (source == null) {
                    source = findSourceByType(sources, DeliveryType.HLS, "4");
                }
                if (source == null) {
                    source = findSourceByType(sources, DeliveryType.HLS, null);
                }
            }

            if (source == null) {
                throw new NoSourceFoundException("No suitable source was found for playback.");
            } else {
                return source;
            }
        } else {
            throw new NoSourceFoundException();
        }
    }

    @Nullable
    private Source findSourceByType(@Nullable SourceCollection sourceCollection, @NonNull DeliveryType deliveryType, @Nullable String profileVersion) {
        if (sourceCollection == null) {
            return null;
        }

        boolean validateProfileVersion = profileVersion != null;
        Source sourceToReturn = null;

        Set<Source> sources = sourceCollection.getSources();
        for (Source source : sources) {
            Map<String, Object> properties = source.getProperties();

            if (validateProfileVersion && deliveryType == DeliveryType.HLS) {
                Object version = properties.get("ext_x_version");
                // The version must equal the given String, so a non-String property value such as
                // the integer 5 never matches.
                if (version == null || !version.equals(profileVersion)) {
                    continue;
                }
            }

            if (properties.get("vmap") == null) {
                continue;
            }

            // Take the first source with a VMAP, but an https one wins.
            if (sourceToReturn == null) {
                sourceToReturn = source;
            }
            // For example, with an http source A followed by an https source B, B is returned.
            // With two http sources, the first one is kept.
            if (source.getUrl().startsWith("https")) {
                sourceToReturn = source;
                break;
            }
        }

        return sourceToReturn;
    }

}
