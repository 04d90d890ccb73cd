// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.edge;

import android.net.Uri;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Carries a playback auth token (query parameter TOKEN_PARAMETER) over to new source URLs. */
public class BrightcoveTokenAuthorizer {
    public static final String TOKEN_PARAMETER = "auth_token";

    /** The first token found in the video's source URLs, or null. */
    public String findAuthorizationToken(Video video) {
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                String url = source.getUrl();
                String token = url == null ? null : Uri.parse(url).getQueryParameter(TOKEN_PARAMETER);
                if (token != null && !token.isEmpty()) {
                    return token;
                }
            }
        }
        return null;
    }

    /** Adds the token to every source URL that has none. */
    public void configure(Video video, String token) {
        if (token == null) {
            return;
        }
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                String url = source.getUrl();
                if (url != null && Uri.parse(url).getQueryParameter(TOKEN_PARAMETER) == null) {
                    source.getProperties().put("url",
                            Uri.parse(url).buildUpon().appendQueryParameter(TOKEN_PARAMETER, token).build().toString());
                }
            }
        }
    }
}
