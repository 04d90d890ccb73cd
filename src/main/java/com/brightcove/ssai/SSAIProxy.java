package com.brightcove.ssai;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a VMAP URL, or a Video whose selected source carries a "vmap" property, into an
 * SSAIWrapper and Timeline delivered through an SSAICallback. The targeting values held here are
 * added to every VMAP request it makes.
 */
@Deprecated
class SSAIProxy {

    /**
     * Insertion order is kept, so query parameters are appended in the order the last map passed
     * to updateAdTargetingValues iterated.
     */
    @NonNull
    private final Map<String, String> mAdTargetingValues = new LinkedHashMap<>();

    /**
     * Requests the SSAI fields from the Brightcove SSAI Edge.
     * @param vmapURL the {@link URI} to request a VMAP from.
     * @param callback for notifying the result: a {@link Pair} whose first field is an {@link SSAIWrapper} and
     * whose second field is a {@link Timeline} if successful. Otherwise an {@link Exception} exception.
     */
    void requestSSAI(@NonNull URI vmapURL, @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        // Get the VMAP.
        URI updatedVmapURL = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);
        new VMAPHttpDataSource().getVMAP(updatedVmapURL, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(@NonNull VMAP vmap) {
                try {
                    String contentUri = getBrightcoveContentUri(vmap);

                    /* Create the Brightcove Video. */
                    Video video = Video.createVideo(contentUri);

                    // Tag every source with the original VMAP URL.
                    for (SourceCollection sourceCollection : video.getSourceCollections().values()) {
                        for (Source source : sourceCollection.getSources()) {
                            // The tag holds the URL before targeting values were added. The
                            // Video-based requestSSAI reads this property and appends the current
                            // values, so they are not added twice.
                            source.getProperties().put("vmap", vmapURL.toString());
                        }
                    }

                    // Runs before the wrapper is built, so SSAIWrapper and Timeline see the
                    // updated video.
                    new PreviewThumbnailUpdater().update(video, vmap);

                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                    Timeline timeline = TimelineFactory.create(ssaiWrapper);

                    Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiWrapper, timeline);
                    callback.onSuccess(result);

                } catch (Exception e) {
                    // Any failure while reading the VMAP or building the result is reported here
                    // instead of escaping onSuccess.
                    callback.onError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Requests the SSAI fields from the Brightcove SSAI Edge.
     * @param video the {@link Video} that has the VMAP source attached and previously assembled
     *              by the Device Api/Video Cloud.
     * @param sourceSelector a {@link SourceSelector} used to pick the source holding the VMAP URL.
     * @param callback for notifying the result: a {@link Pair} whose first field is an {@link SSAIWrapper}
     * and second field is a {@link Timeline} if successful. Otherwise, an {@link Throwable}.
     */
    void requestSSAI(@NonNull Video video, @NonNull SourceSelector sourceSelector, @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        try {
            // A NoSourceFoundException from selection or a URISyntaxException from the stored URL
            // is caught below and sent to the callback, and no request is made.
            final Source selectedSource = sourceSelector.selectSource(video);
            Object vmapObj = selectedSource.getProperties().get("vmap");
            // A selected source without a "vmap" property stops the request before any network
            // call.
            if (vmapObj == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }
            URI vmapURL = new URI(vmapObj.toString());
            vmapURL = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);
            new VMAPHttpDataSource().getVMAP(vmapURL, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(@NonNull VMAP vmap) {
                    try {
                        String contentUri = getBrightcoveContentUri(vmap);
                        BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                        // The token is looked up before the source URL is replaced and configured
                        // afterwards, so it is applied to the content URI from the VMAP.
                        String brightcoveAuthorizationToken = brightcoveTokenAuthorizer.findAuthorizationToken(video);

                        // The "url" property is only overwritten when the VMAP points somewhere
                        // other than the selected source.
                        if (!contentUri.equals(selectedSource.getUrl())) {
                            // Adds updated URL to the selected source.
                            selectedSource.getProperties().put("url", contentUri);
                        }
                        if (brightcoveAuthorizationToken != null) {
                            // Adds token to the new URL.
                            brightcoveTokenAuthorizer.configure(video, brightcoveAuthorizationToken);
                        }

                        new PreviewThumbnailUpdater().update(video, vmap);

                        /* Remove sidecar closed caption sources. */
                        VideoUtil.removeSidecarClosedCaptionSources(video);

                        SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                        Timeline timeline = TimelineFactory.create(ssaiWrapper);

                        Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiWrapper, timeline);
                        callback.onSuccess(result);

                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(@NonNull Throwable error) {
                    callback.onError(error);
                }
            });

        } catch (NoSourceFoundException | URISyntaxException exception) {
            callback.onError(exception);
        }
    }

    /**
     * Helper method to get the content URI from the Brightcove SSAI Extensions of the VMAP.
     * @param vmap the {@link VMAP} object.
     * @return the {@link String} representation of the content uri.
     * @throws InvalidVMAPException if the content URI cannot be found in the VMAP.
     */
    @NonNull
    private String getBrightcoveContentUri(@NonNull VMAP vmap) throws InvalidVMAPException {
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI brightcoveSSAI = (extensions != null) ? extensions.getBrightcoveSSAI() : null;
        // A missing extensions block, a missing BrightcoveSSAI or a missing content URI all end as
        // null and raise the same InvalidVMAPException.
        String contentUri = (brightcoveSSAI == null) ? null : brightcoveSSAI.getContentUri();

        if (contentUri == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP." +
                    "Unable to find the content URI");
        }
        return contentUri;
    }

    /**
     * Updates the targeting values for audience segmentation.
     * @param adTargetingValues the targeting values.
     */
    void updateAdTargetingValues(@NonNull Map<String, String> adTargetingValues) {
        // Replaces rather than merges; passing an empty map removes all targeting from later
        // requests.
        mAdTargetingValues.clear();
        mAdTargetingValues.putAll(adTargetingValues);
    }

    /**
     * Appends the audience segmentation targeting values onto the VMAP URI.
     * @param vmapUri the original VMAP URI.
     * @return the modified VMAP URI.
     */
    @VisibleForTesting
    URI appendAudienceSegmentTargetingValuesToVMAP(@NonNull URI vmapUri) {
        // Going through android.net.Uri lets Builder encode each key and value. Existing query
        // parameters stay, and a key already present is appended again rather than replaced.
        Uri.Builder vmapBuilder = Uri.parse(vmapUri.toString()).buildUpon();
        for (Map.Entry<String, String> entry : mAdTargetingValues.entrySet()) {
            vmapBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return URI.create(vmapBuilder.toString());
    }
}
