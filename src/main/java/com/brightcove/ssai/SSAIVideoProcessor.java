package com.brightcove.ssai;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.ssai.TimedTextURL;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.data.source.VmapXmlDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds an SSAIWrapper and Timeline from a VMAP fetched by URL, from a Video whose selected
 * source carries a "vmap" property, or from VMAP XML text. Besides the content URI, it copies the
 * content length, preview thumbnails and timed text captions from the VMAP onto the Video.
 */
class SSAIVideoProcessor {

    private static final String TAG = SSAIVideoProcessor.class.getSimpleName();
    @NonNull
    private final Map<String, String> mAdTargetingValues = new LinkedHashMap<>();
    /**
     * Both timeouts are handed to VMAPHttpDataSource.getVMAP on every network request. The
     * no-argument constructor keeps 10000 for each.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    /**
     * While this is null, no nonce parameter is added to VMAP requests.
     */
    private String nonce = null;

    protected SSAIVideoProcessor(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    protected SSAIVideoProcessor() {
    }

    /**
     * Requests the SSAI fields from the Brightcove SSAI Edge.
     * @param vmapURL the {@link URI} to request a VMAP from.
     * @param callback for notifying the result: a {@link Pair} whose first field is an {@link SSAIWrapper} and
     * whose second field is a {@link Timeline} if successful. Otherwise an {@link Exception} exception.
     */
    void requestAdData(@NonNull URI vmapURL, @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        URI updatedVmapURL = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);
        // The nonce is appended after the targeting values, so it is the last query parameter.
        updatedVmapURL = appendNonceToVMAP(updatedVmapURL);
        new VMAPHttpDataSource().getVMAP(updatedVmapURL, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(@NonNull VMAP vmap) {
                try {
                    String contentUri = getBrightcoveContentUri(vmap);

                    /* Create the Brightcove Video. */
                    Video video = Video.createVideo(contentUri);
                    // Both keys get the same value in milliseconds, parsed from the VMAP once per
                    // key.
                    video.getProperties().put("durationLong", getBrightcoveContentLength(vmap));
                    video.getProperties().put("duration", getBrightcoveContentLength(vmap));

                    // Tag every source with the original VMAP URL.
                    for (SourceCollection sourceCollection : video.getSourceCollections().values()) {
                        for (Source source : sourceCollection.getSources()) {
                            // Sources are tagged with the URL before the targeting values and
                            // nonce were added. The Video-based requestAdData appends the current
                            // ones to it again.
                            source.getProperties().put("vmap", vmapURL.toString());
                        }
                    }
                    new PreviewThumbnailUpdater().update(video, vmap);
                    // Runs after the thumbnail update and before the wrapper is built, so
                    // SSAIWrapper sees the caption sources taken from the VMAP.
                    addTimedTextURLObjectsToVideo(video, vmap);

                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                    Timeline timeline = TimelineFactory.create(ssaiWrapper);

                    Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiWrapper, timeline);
                    callback.onSuccess(result);

                } catch (Exception e) {
                    // Any failure reading the VMAP reaches the callback here, including
                    // InvalidVMAPException for a missing content URI or content length.
                    callback.onError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {
                callback.onError(error);
            }
        }, connectTimeout, readTimeout);
    }

    /**
     * Requests the SSAI fields from the Brightcove SSAI Edge.
     * @param video the {@link Video} that has the VMAP source attached and previously assembled
     *              by the Device Api/Video Cloud.
     * @param sourceSelector a {@link SourceSelector} used to pick the source holding the VMAP URL.
     * @param callback for notifying the result: a {@link Pair} whose first field is an {@link SSAIWrapper}
     * and second field is a {@link Timeline} if successful. Otherwise, an {@link Throwable}.
     */
    void requestAdData(@NonNull Video video, @NonNull SourceSelector sourceSelector, @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        try {
            // A NoSourceFoundException from selection or a URISyntaxException from the stored
            // "vmap" value is caught below and sent to the callback without a request.
            final Source selectedSource = sourceSelector.selectSource(video);
            Object vmapObj = selectedSource.getProperties().get("vmap");
            if (vmapObj == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }
            URI vmapURL = new URI(vmapObj.toString());
            vmapURL = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);
            vmapURL = appendNonceToVMAP(vmapURL);

            new VMAPHttpDataSource().getVMAP(vmapURL, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(@NonNull VMAP vmap) {
                    try {
                        String contentUri = getBrightcoveContentUri(vmap);
                        BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                        // The token is looked up before the "url" property changes and configured
                        // afterwards, so it is applied to the content URI from the VMAP.
                        String brightcoveAuthorizationToken = brightcoveTokenAuthorizer.findAuthorizationToken(video);

                        if (!contentUri.equals(selectedSource.getUrl())) {
                            // Adds updated URL to the selected source.
                            selectedSource.getProperties().put("url", contentUri);
                        }
                        // Duration is set on the existing Video, overwriting any values it already
                        // carried.
                        video.getProperties().put("durationLong", getBrightcoveContentLength(vmap));
                        video.getProperties().put("duration", getBrightcoveContentLength(vmap));

                        if (brightcoveAuthorizationToken != null) {
                            // Adds token to the new URL.
                            brightcoveTokenAuthorizer.configure(video, brightcoveAuthorizationToken);
                        }

                        new PreviewThumbnailUpdater().update(video, vmap);
                        addTimedTextURLObjectsToVideo(video, vmap);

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
            }, connectTimeout, readTimeout);

        } catch (NoSourceFoundException | URISyntaxException exception) {
            callback.onError(exception);
        }
    }

    /**
     * Requests the SSAI fields from a VMAP XML document.
     * @param vmapXML the String representation of a VMAP XML.
     * @param remoteLicenseUrl The license url, in the case of DRM; Playready is not supported.
     * @param callback for notifying the result.
     */
    void requestAdData(@NonNull String vmapXML, @Nullable String remoteLicenseUrl, @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {

        try {
            VMAP vmap = new VmapXmlDataSource().getVmapXml(vmapXML);
            if (vmap != null) {
                String contentUri = getBrightcoveContentUri(vmap);
                /* Create the Brightcove Video. */
                Video video = Video.createVideo(contentUri);

                video.getProperties().put("durationLong", getBrightcoveContentLength(vmap));
                video.getProperties().put("duration", getBrightcoveContentLength(vmap));

                // If a DRM URL was passed in
                if (!TextUtils.isEmpty(remoteLicenseUrl)) {
                    // This doesn't yet work with Playready
                    if (remoteLicenseUrl.contains("playready")) {
                        throw new Exception("Unsupported DRM scheme: Playready");
                    }

                    video.getProperties().put("defaultUrl", remoteLicenseUrl);

                } else { // Encrypted content without a license URL cannot be played.
                    // Without a license URL, a content URI containing "cenc" is rejected because
                    // it needs a license.
                    if (contentUri.contains("cenc")) {
                        throw new Exception("License URL was null, " +
                                "but the content URL requires a license.");
                    }
                }

                BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                String brightcoveAuthorizationToken = brightcoveTokenAuthorizer.findAuthorizationToken(video);

                // Tag every source with the VMAP.
                for (SourceCollection sourceCollection : video.getSourceCollections().values()) {
                    for (Source source : sourceCollection.getSources()) {
                        // Here the tag is the parsed VMAP's toString(), not a URL as in the
                        // network paths.
                        source.getProperties().put("vmap", vmap.toString());
                    }
                }
                if (brightcoveAuthorizationToken != null) {
                    // Adds token to the new URL.
                    brightcoveTokenAuthorizer
                            .configure(video, brightcoveAuthorizationToken);
                }

                new PreviewThumbnailUpdater().update(video, vmap);
                addTimedTextURLObjectsToVideo(video, vmap);

                SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                Timeline timeline = TimelineFactory.create(ssaiWrapper);

                Pair<SSAIWrapper, Timeline> result = Pair.create(ssaiWrapper, timeline);
                callback.onSuccess(result);
            }
        } catch (XmlPullParserException parsingError) {
            Log.e(TAG, "Could not parse VMAP", parsingError);
            callback.onError(parsingError);
        } catch (Exception e) {
            Log.e(TAG, "An unexpected Exception was thrown: " + e);
            callback.onError(e);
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
        String contentUri = (brightcoveSSAI == null) ? null : brightcoveSSAI.getContentUri();

        if (contentUri == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP. " +
                    "Unable to find the content URI");
        }
        return contentUri;
    }

    /**
     * Helper method to get the content length in milliseconds from the Brightcove SSAI Extensions of the VMAP.
     * @param vmap the {@link VMAP} object.
     * @return the length of the content as a long, or 0 if it cannot be parsed.
     * @throws InvalidVMAPException if the content length cannot be found in the VMAP.
     */
    private long getBrightcoveContentLength(@NonNull VMAP vmap) throws InvalidVMAPException {
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI brightcoveSSAI = (extensions != null) ? extensions.getBrightcoveSSAI() : null;
        // With no extensions or no BrightcoveSSAI, the length defaults to "0". Only a
        // BrightcoveSSAI without a content length throws.
        String contentLengthString = (brightcoveSSAI == null) ? "0" : brightcoveSSAI.getContentLength();

        if (contentLengthString == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP. Unable to find the content length");
        }
        long contentLengthLong = 0;
        try {
            // Multiplying the VMAP value by 1000 and flooring yields milliseconds, e.g. "30.5"
            // becomes 30500. Text that is not a number gives 0 instead of an exception.
            float contentLengthFloat = Float.parseFloat(contentLengthString); // Convert to float
            contentLengthFloat *= 1000;
            contentLengthLong = Double.valueOf(Math.floor(contentLengthFloat)).longValue(); // Convert to long
        } catch (NumberFormatException e) {
            Log.e(TAG, "Content length was present in the VMAP, but not parseable as a number, " +
                    "returning 0");
        }
        return contentLengthLong;
    }

    /**
     * Updates the targeting values for audience segmentation.
     * @param adTargetingValues the targeting values.
     */
    void updateAdTargetingValues(@NonNull Map<String, String> adTargetingValues) {
        // Replaces rather than merges; an empty map removes all targeting from later requests.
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
        // android.net.Uri.Builder encodes each key and value. Existing query parameters stay, and
        // repeated keys are appended again rather than replaced.
        Uri.Builder vmapBuilder = Uri.parse(vmapUri.toString()).buildUpon();
        for (Map.Entry<String, String> entry : mAdTargetingValues.entrySet()) {
            vmapBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return URI.create(vmapBuilder.toString());
    }

    /**
     * Adds the current nonce as the "givn" query parameter. With no nonce set, the URI is returned
     * unchanged apart from the Uri round trip.
     */
    URI appendNonceToVMAP(@NonNull URI vmapUri) {
        Uri.Builder vmapBuilder = Uri.parse(vmapUri.toString()).buildUpon();
        if (nonce != null) {
            vmapBuilder.appendQueryParameter("givn", nonce);
        }
        return URI.create(vmapBuilder.toString());
    }

    // Replaces the video's caption sources with the timed text URLs listed in the VMAP extensions.
    private void addTimedTextURLObjectsToVideo(@NonNull Video video, @NonNull VMAP vmap) {
        // Existing caption sources are always dropped, so a VMAP without timed text URLs leaves
        // the video with no "captionSources" property.
        video.getProperties().remove("captionSources");

        List<Pair<Uri, BrightcoveCaptionFormat>> newCaptionSources = new ArrayList<>();
        List<TimedTextURL> timedTextList = ((vmap.getExtensions() != null) ? vmap.getExtensions().getTimedTextURLList() : null);

        if (timedTextList != null && !timedTextList.isEmpty()) {
            for (TimedTextURL timedText : timedTextList) {
                Uri ssaiCaptionUri = Uri.parse(timedText.getUrl());

                // Every caption built here is non-default and has no in-band metadata dispatch
                // type. Language and type come straight from the VMAP entry.
                BrightcoveCaptionFormat captionFormat = BrightcoveCaptionFormat.builder()
                        .language(timedText.getLanguageCode())
                        .isDefault(false)
                        .hasInBandMetadataTrackDispatchType(false)
                        .type(timedText.getType()).build();

                Pair<Uri, BrightcoveCaptionFormat> brightcoveCaptionFormatPair = new Pair<>(ssaiCaptionUri,
                        captionFormat);
                newCaptionSources.add(brightcoveCaptionFormatPair);
            }
        }
        // Only set when at least one timed text URL was found.
        if (!newCaptionSources.isEmpty()) {
            video.getProperties().put("captionSources", newCaptionSources);
        }
    }

    /**
     * Read when a request URL is built, so it affects only requests started after this call. Null
     * stops the parameter being sent.
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

}
