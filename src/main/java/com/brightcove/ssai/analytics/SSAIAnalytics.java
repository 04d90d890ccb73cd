/*
 * Builds ad-insight records for server-side inserted ad pods and ads, and emits one
 * viewable-impression event per ad once the ad view has been seen for two timer ticks. Player
 * events for pause, resume, skip and click flip flags that the one-second timer tick and the
 * ad_complete record read later. A pod's type and index come from where its first break sits
 * against the total timeline length. A mid-roll counter moves forward each time a mid-roll pod
 * completes, and the per-ad counters start again only when resetAdInsightValues is called.
 */
package com.brightcove.ssai.analytics;

import android.util.Log;
import android.view.View;

import androidx.annotation.RestrictTo;

import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.player.analytics.insights.AdInsightsUtil;
import com.brightcove.player.broadcasts.VolumeChangeMonitor;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Convert;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The listeners registered in the constructor only set flags; they take effect when the tick runs
 * or when an ad_complete record is built.
 */
@Emits(events = {"adViewableImpression"})
@ListensFor(events = {"adPaused", "adResumed", "skipAd", "clickLinearCreative"})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SSAIAnalytics extends AbstractComponent {

    private static final String TAG = "SSAIAnalytics";

    private static final String SSAI_HOST = "ssai";
    private Timer adInsightsTimer;
    private int adViewableSeconds = 0;
    // Starts at 1 so the first mid-roll pod gets index 1. Pre-rolls report 0 and post-rolls report
    // -1.
    private int midrollPodsCount = 1;
    // Counts whole seconds, one per unpaused tick, and never goes past the ad's duration in
    // seconds.
    private double adsAdPlayDuration = 0;
    // Break end positions are compared against this value. While it is still 0, any break that
    // starts after 0 counts as a post-roll.
    private long totalTimelineLength = 0;
    private boolean isAdInsightTimerTaskPaused = false;
    private boolean adViewableImpressionTriggered = false;
    private boolean adsAdSkipped = false;
    private boolean adsAdInteraction = false;
    private boolean isLive = false;
    private AdPod currentAdPod;
    private Ad<?> currentAd;
    private View adView;
    private VolumeChangeMonitor volumeChangeMonitor;

    public SSAIAnalytics(EventEmitter eventEmitter) {
        super(eventEmitter, SSAIAnalytics.class);

        addListener("adPaused", event -> isAdInsightTimerTaskPaused = true);

        addListener("adResumed", event -> isAdInsightTimerTaskPaused = false);

        addListener("skipAd", event -> adsAdSkipped = true);

        addListener("clickLinearCreative", event -> adsAdInteraction = true);
    }

    // Stores the pod so the helpers read it, and builds the record before the counter moves. A
    // mid-roll's ad_mode_complete record therefore still carries its own index, and only the next
    // mid-roll gets index plus one.
    public synchronized AdInsight getAdPodInsight(String adInsightEvent, AdPod adPod) {
        currentAdPod = adPod;

        AdInsight.Builder adInsight = new AdInsight.Builder().setEventName(adInsightEvent)
                                         .setAdsPodIndex(getAdsPodIndex())
                                         .setAdsPodAdCount(getAdsPodAdsCount())
                                         .setAdsPodDuration(AdInsightsUtil.millisToSeconds(currentAdPod.getDuration()))
                                         .setAdsPodHost(SSAI_HOST)
                                         .setAdPodType(getCurrentAdPodType())
                                         .setAdsPodRequestMode(AdInsight.AdsPodRequestMode.ON_LOAD)
                                         .setAdsPodTimeOffset(getAdsPodTimeOffset());

        if (adInsightEvent.equals("ad_mode_complete") && isMidroll()) {
            midrollPodsCount++;
        }

        return adInsight.build();
    }


    // Stores the pod and ad that the helper methods read. Only ad_complete records carry the
    // audible time, played time, skip flag and interaction flag.
    public synchronized AdInsight getAdInsight(String adInsightEvent, AdPod adPod, Ad<?> ad) {
        currentAdPod = adPod;
        currentAd = ad;

        AdInsight.Builder adInsight = new AdInsight.Builder().setEventName(adInsightEvent)
                                         .setAdsAdSystem(currentAd.getAdSystem())
                                         .setAdsPodIndex(getAdsPodIndex())
                                         .setAdsAdIndex(getAdsAdIndex())
                                         .setAdsAdIsci(currentAd.getCreativeAdId())
                                         .setAdsAdCreativeId(currentAd.getCreativeId())
                                         .setAdsAdDuration(AdInsightsUtil.millisToSeconds(currentAd.getDuration()))
                                         .setAdsAdTitle(currentAd.getTitle());

        if (adInsightEvent.equals("ad_complete")) {
            // This is the ad duration minus the time the volume monitor saw at zero. For example,
            // a 30000 ms ad with 5000 ms muted gives 25000 ms before millisToSeconds converts it.
            long audibleDuration = getAudibleDuration();

            if (audibleDuration >= 0) {
                adInsight.setAdsAdAudibleDuration(AdInsightsUtil.millisToSeconds(audibleDuration));
            }
            if (adsAdPlayDuration >= 0) {
                adInsight.setAdsAdPlayDuration(adsAdPlayDuration);
            }

            adInsight.setAdsAdSkipped(adsAdSkipped);

            adInsight.setAdsAdInteraction(adsAdInteraction);
        }

        // The skip offset is converted to seconds and then to a long, with -1 when the conversion
        // fails. Only a positive result is set, so an ad with no skip offset leaves the field
        // unset.
        long currentAdSkipOffset = Convert.toLong(Double.valueOf(AdInsightsUtil.millisToSeconds(currentAd.getSkipOffset())), -1L);
        if (currentAdSkipOffset > 0) {
            adInsight.setAdsAdSkipTimeOffset(currentAdSkipOffset);
        }

        return adInsight.build();
    }

    // Returns true only when the break starts after 0 and ends before the timeline length. It
    // returns false when no break is found.
    private boolean isMidroll() {
        AdBreak currentAdBreak = getCurrentAdBreak();
        if (currentAdBreak == null) {
            return false;
        }
        if (currentAdBreak.getAbsoluteStartPosition() <= 0) {
            return false;
        }

        return currentAdBreak.getAbsoluteEndPosition() < totalTimelineLength;
    }

    // Live streams and pods without a break get no index. For example, with a timeline of 600000
    // and a break from 120000 to 150000, the break is neither pre nor post, so it returns the
    // mid-roll counter.
    private Integer getAdsPodIndex() {
        AdBreak currentAdBreak = getCurrentAdBreak();
        if (currentAdBreak == null || isLive) {
            return null;
        }

        if (currentAdBreak.getAbsoluteStartPosition() <= 0) {
            return 0;
        }

        if (currentAdBreak.getAbsoluteEndPosition() >= totalTimelineLength) {
            return -1;
        }

        return midrollPodsCount;
    }

    // This counts the pod's ad breaks, not the ads inside one break.
    private int getAdsPodAdsCount() {
        return currentAdPod.getAdBreakList().size();
    }

    // The break at the pod's own start position decides the pod's type, index and time offset.
    private AdBreak getCurrentAdBreak() {
        return currentAdPod.getAdBreakAt(currentAdPod.getAbsoluteStartPosition());
    }

    // Live streams always report MID, checked before any break lookup. A pod with no break gets no
    // type.
    private AdInsight.AdPodType getCurrentAdPodType() {
        if (isLive) {
            return AdInsight.AdPodType.MID;
        }

        AdBreak currentAdBreak = getCurrentAdBreak();
        if (currentAdBreak == null) {
            return null;
        }

        if (currentAdBreak.getAbsoluteStartPosition() <= 0) {
            return AdInsight.AdPodType.PRE;
        }

        if (currentAdBreak.getAbsoluteEndPosition() >= totalTimelineLength) {
            return AdInsight.AdPodType.POST;
        }
        return AdInsight.AdPodType.MID;
    }

    private Long getAdsPodTimeOffset() {
        AdBreak currentAdBreak = getCurrentAdBreak();
        return currentAdBreak != null ? Long.valueOf(currentAdBreak.getAbsoluteStartPosition()) : null;
    }

    private int getAdsAdIndex() {
        return getAdsAdIndex(currentAdPod, currentAd);
    }

    // Returns the position of the first break whose ads contain the given ad, or -1 if none do.
    // The match depends on how Ad defines equality.
    private int getAdsAdIndex(AdPod pod, Ad<?> ad) {
        AdBreak[] adBreaks = pod.getAdBreakList().toArray(new AdBreak[0]);

        for (int i = 0; i < adBreaks.length; i++) {
            AdBreak adBreak = adBreaks[i];
            if (adBreak.getAds().contains(ad)) {
                return i;
            }
        }

        return -1;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public void setTotalTimelineLength(long totalTimelineLength) {
        this.totalTimelineLength = totalTimelineLength;
    }

    // Created once, from the ad view's context. setAdView must therefore be called before start,
    // finish, or building an ad_complete record.
    private VolumeChangeMonitor getVolumeChangeMonitor() {
        if (volumeChangeMonitor == null) {
            volumeChangeMonitor = new VolumeChangeMonitor(adView.getContext());
        }
        return volumeChangeMonitor;
    }

    private long getAudibleDuration() {
        long duration = currentAd.getDuration();
        long volumeZeroDuration = getVolumeChangeMonitor().getVolumeZeroDuration();

        return duration - volumeZeroDuration;
    }

    // Starts volume monitoring and schedules a tick with no delay and then every 1000 ms.
    // finishAdInsightsTimerTasks cancels the timer stored here.
    public void startAdInsightTimerTasks(final AdPod adPod, final Ad<?> ad) {
        getVolumeChangeMonitor().startMonitoring();

        // Ticks once per second to track viewability and played duration.
        adInsightsTimer = new Timer();
        adInsightsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the timer's thread, so it shares the ad state with the player's
                // thread only under this object's lock.
                synchronized (SSAIAnalytics.this) {
                    if (!isAdInsightTimerTaskPaused) {
                        emitAdViewableImpressionIfNeeded(adPod, ad);

                        // For example, a 15000 ms ad caps the played time at 15, even if ticks
                        // keep coming.
                        if (adsAdPlayDuration < AdInsightsUtil.millisToSeconds(ad.getDuration())) {
                            adsAdPlayDuration++;
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    // Runs under the tick's lock. It counts ticks on which the display container is shown and
    // emits on the second one. The triggered flag blocks repeats until reset. The call to
    // getAdInsight also reassigns the current pod and ad to the ones captured when the timer
    // started.
    private void emitAdViewableImpressionIfNeeded(AdPod adPod, Ad<?> ad) {
        if (!adViewableImpressionTriggered) {
            if (adView != null) {
                if (AdInsightsUtil.isAdDisplayContainerShown(adView)) {
                    adViewableSeconds = adViewableSeconds + 1;
                }
                if (adViewableSeconds >= 2) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("adInsights", getAdInsight("ad_viewable_impression", adPod, ad));
                    getEventEmitter().emit("adViewableImpression", properties);
                    adViewableImpressionTriggered = true;
                }
            } else {
                Log.e(TAG, "emitAdViewableImpressionIfNeeded: AdOverlayView is null");
            }
        }
    }

    // Stops the volume monitor and the timer but keeps every counter. resetAdInsightValues must be
    // called before the next ad.
    public void finishAdInsightsTimerTasks() {
        getVolumeChangeMonitor().stopMonitoring();
        if (adInsightsTimer != null) {
            adInsightsTimer.cancel();
            adInsightsTimer.purge();
        }
    }

    // Clears the per-ad flags and counters. The mid-roll counter, the current pod and ad, and the
    // volume monitor are left as they are.
    public synchronized void resetAdInsightValues() {
        adViewableImpressionTriggered = false;
        isAdInsightTimerTaskPaused = false;
        adsAdInteraction = false;
        adsAdSkipped = false;
        adsAdPlayDuration = 0;
        adViewableSeconds = 0;
    }

}
