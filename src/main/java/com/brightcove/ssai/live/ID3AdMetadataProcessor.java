/*
 * Receives ID3 text frames from the player. When a frame holds a VMAP document, it parses it and
 * maps it at the current playhead into an ad pod for the pod listener. It then reads client
 * options from the VMAP extensions and pushes a new overlay config and a new tracking config to
 * their listeners. Frames without VMAP markup are ignored, and parse or mapping failures are
 * logged rather than rethrown, so one bad frame does not stop later frames from being handled.
 */
package com.brightcove.ssai.live;

import android.util.Log;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.ClientOptions;
import com.brightcove.iabparser.ssai.Player;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

class ID3AdMetadataProcessor implements TextInformationFrameListener {
    private static final String TAG = ID3AdMetadataProcessor.class.getSimpleName();
    /**
     * DOTALL lets the document span line breaks. The match only decides whether to parse: the
     * whole frame value, not the captured group, is handed to VMAP.
     */
    private static final Pattern PATTERN_VMAP = Pattern.compile("<vmap:VMAP.*>(.*)</vmap:VMAP>", Pattern.DOTALL);
    @NonNull
    private final TimedAdPodMapper mTimedAdPodMapper;
    @NonNull
    private final TimedAdPodListener mTimedAdPodListener;
    @NonNull
    private final AdOverlayConfigListener mAdOverlayConfigListener;
    @NonNull
    private final AdOverlayConfigMapper mAdOverlayConfigMapper;
    @NonNull
    private final TrackingConfigListener mTrackingConfigListener;

    ID3AdMetadataProcessor(@NonNull TimedAdPodMapper timedAdPodMapper,
                           @NonNull TimedAdPodListener timedAdPodListener,
                           @NonNull AdOverlayConfigListener adOverlayConfigListener,
                           @NonNull TrackingConfigListener trackingConfigListener) {
        mTimedAdPodMapper = Objects.requireNonNull(timedAdPodMapper, "TimedAdPodMapper must not be null");
        mTimedAdPodListener = Objects.requireNonNull(timedAdPodListener, "TimedAdPodListener must not be null");
        mAdOverlayConfigListener = Objects.requireNonNull(adOverlayConfigListener, "AdOverlayConfigListener must not be null");
        mTrackingConfigListener = Objects.requireNonNull(trackingConfigListener, "TrackingConfigListener must not be null");
        // The overlay mapper takes no inputs, so one instance is created here rather than passed
        // in.
        mAdOverlayConfigMapper = new AdOverlayConfigMapper();
    }

    @Override
    public void onTextInformationFrame(@NonNull TextInformationFrame textInformationFrame, long playheadPositionMs) {
        Matcher m = PATTERN_VMAP.matcher(textInformationFrame.value);
        if (m.find()) {
            Log.i(TAG, "SSAI Ad Metadata found: " + textInformationFrame.value);
            try {
                VMAP vmap = new VMAP(textInformationFrame.value);
                vmap.parse();
                // The playhead position at the moment the frame arrived is passed so the mapper
                // can place the pod in time. Empty pods are dropped, so the pod listener only
                // hears of pods with content.
                AdPod adPod = mTimedAdPodMapper.apply(vmap, playheadPositionMs);
                if (!adPod.isEmpty()) {
                    mTimedAdPodListener.onTimedAdPodFound(adPod);
                }
                Extensions extensions = vmap.getExtensions();
                // Extensions, player and client options may each be absent; any null ends the
                // chain, and both config updates are skipped while the ad pod is still delivered.
                Player player = extensions == null ? null : extensions.getPlayer();
                ClientOptions clientOptions = player == null ? null : player.getClientOptions();
                if (clientOptions != null) {
                    AdOverlayConfig adOverlayConfig = mAdOverlayConfigMapper.apply(clientOptions);
                    mAdOverlayConfigListener.onAdOverlayConfigChanged(adOverlayConfig);
                    // The client-only tracking flag from the options decides whether timed
                    // tracking events are enabled.
                    TrackingConfig trackingConfig = new TrackingConfig.Builder()
                            .setTimedTrackingEventsEnabled(clientOptions.getClientOnlyTracking())
                            .build();
                    mTrackingConfigListener.onTrackingConfigChanged(trackingConfig);
                }

            } catch (XmlPullParserException e) {
                // XML parse failures are logged separately from other failures, such as those
                // thrown by the mapper or listeners.
                Log.w(TAG, "Could not parse ID3 VMAP", e);
            } catch (Exception e) {
                Log.w(TAG, "Error mapping the VMAP", e);
            }
        }
    }
}
