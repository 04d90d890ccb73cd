package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.seek.LastAdSeekStrategy;
import com.brightcove.ssai.seek.NoAdSeekStrategy;
import com.brightcove.ssai.seek.SeekListener;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A TimelineManager class updates its playhead position property based on Brightcove events. This playhead
 * position is correlated with the Timeline instance in order to notify AdPodListeners for
 * activities like starting and ending ad pods, and to emit seek events when seeking to/at positions that contain
 * ad breaks.
 */
@Emits(events = { "seekTo" })
@ListensFor(events = { "skipAd" })
public class TimelineManager extends AbstractComponent implements
        TickerObserver, PlaybackListener {

    /**
     * The AdPodListeners attached to this TimelineManager instance.
     */
    private Set<AdPodListener> mAdPodListeners;

    /**
     * A reference to the current AdPod in a playing state.
     */
    private AdPod mSavedAdPod;

    /**
     * A reference to this TimelineManager Brightcove BaseVideoView.
     */
    private final BaseVideoView mBaseVideoView;

    /**
     * This TimelineManager Timeline instance.
     */
    private final Timeline mTimeline;

    /**
     * The playhead position value meaning that playback has not started.
     */
    private static final long NON_STARTED_POSITION = -1;

    /**
     * Indicates if video view is playing an AdPod.
     */
    private boolean mIsPlayingAd;

    /**
     * Indicates if video view must resume after play ad.
     */
    private boolean mResumeVideoAfterPlayAd = false;

    /**
     * The playhead position in milliseconds.
     */
    private long mAbsolutePlayheadPositionMs;

    /**
     * The relative playhead position in milliseconds.
     */
    private long mCurrentRelativePlayheadPosition;

    /**
     * The duration in milliseconds.
     */
    private long mCurrentRelativeDuration;

    /**
     * Latest position that the player seeked to represented in relative milliseconds.
     */
    private long mRelativePositionOnDetectedSeekEvent = 0;

    /**
     * Holds the AdPod crossed by a seek while the video was not playing.
     */
    private AdPod mAdPodCrossedBySeeking = null;

    /**
     * Holds the position where the current seeking event started represented in absolute milliseconds.
     */
    private long mPivotStartPositionForSeeking;

    /**
     * Constructor for the TimelineManager class. This manager instance subscribes for Brightcove BVV events and
     * a <code>Ticker</code> interface used internally to notify this manager accordingly.
     *
     * @param baseVideoView BVV used by the client of the ssai library.
     * @param timeline      Timeline that the manager will use to calculate playable windows.
     */
    public TimelineManager(@NonNull BaseVideoView baseVideoView, @NonNull Timeline timeline) {
        // "seekTo" is emitted and "skipAd" received through the video view's own event emitter.
        super(baseVideoView.getEventEmitter(), TimelineManager.class);
        mBaseVideoView = baseVideoView;
        mTimeline = timeline;
        // Insertion order sets the notification order. Adding a listener twice returns false and
        // keeps one entry.
        mAdPodListeners = new LinkedHashSet<>();
        addListener("skipAd", new SkipAdHandler());
    }

    /**
     * Returns the updated playhead position of this TimelineManager.
     *
     * @return the playhead position in milliseconds.
     */
    public long getCurrentAbsolutePlayheadPosition() {
        return mAbsolutePlayheadPositionMs;
    }

    /**
     * Returns the duration of the current video's portion (ad or content) being played.
     *
     * @return the duration in milliseconds.
     */
    public long getCurrentRelativeDuration() {
        return mCurrentRelativeDuration;
    }

    /**
     * Returns the playhead position of the current portion (ad or content) being played.
     *
     * @return the playhead position in milliseconds.
     */
    public long getCurrentRelativePlayheadPosition() {
        return mCurrentRelativePlayheadPosition;
    }

    /**
     * Returns true if an ad pod is being played at the current playhead position.
     *
     * @return true if isPlayingAd is true.
     */
    public boolean isPlayingAd() {
        return mIsPlayingAd;
    }

    /**
     * @return the content duration in milliseconds.
     */
    public long getContentLength() {
        return mTimeline.getContentLength();
    }

    /**
     * @return the payload duration in milliseconds.
     */
    public long getTotalLength() {
        return mTimeline.getTotalLength();
    }

    /**
     * @return an {@link AdPod} instance at the current playhead position if available, null otherwise.
     */
    @Nullable
    public AdPod getPlayingAdPod() {
        return mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
    }

    /**
     * @return an {@link Ad} instance at the current playhead position if available, null otherwise.
     */
    @Nullable
    public Ad getPlayingAd() {
        AdPod adPod = getPlayingAdPod();
        if (adPod != null) {
            AdBreak adBreak = adPod.getAdBreakAt(mAbsolutePlayheadPositionMs);
            if (adBreak != null) {
                return adBreak.getAdAt(mAbsolutePlayheadPositionMs);
            }
        }
        return null;
    }

    /**
     * @return the underlying {@link Timeline} instance.
     */
    @NonNull
    public Timeline getTimeline() {
        return mTimeline;
    }

    public SeekListener getSeekListener() {
        return seekListener;
    }

    //TickerObserver methods

    @Override
    public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
        // Ticks beyond the total length are ignored, so all state keeps the values of the last
        // valid tick.
        if (currentPlayheadPositionMillis <= mTimeline.getTotalLength()) {
            // The pivot follows only ticks, never seeks. Seek handling can then tell where
            // playback itself last was.
            mPivotStartPositionForSeeking = currentPlayheadPositionMillis;
            mAbsolutePlayheadPositionMs = currentPlayheadPositionMillis;
            if (mAbsolutePlayheadPositionMs > mTimeline.getTotalLength()) {
                mAbsolutePlayheadPositionMs = mTimeline.getTotalLength() - 1;
            }
            // The absolute position must be set first, because updateAdState looks up the pod at
            // that position.
            boolean isPlayingAd = mTimeline.isPlayingAd(mAbsolutePlayheadPositionMs);
            updateAdState(isPlayingAd);
            long duration;
            if (isPlayingAd) {
                AdPod adPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
                // With no pod found, the reported duration is 0.
                duration = adPod != null ? adPod.getDuration() : 0;
            } else {
                duration = mTimeline.getContentLength();
            }
            long progress = mTimeline.getRelativePlayheadPosition(mAbsolutePlayheadPositionMs);
            mCurrentRelativeDuration = duration;
            mCurrentRelativePlayheadPosition = progress;
        }
    }

    private void playAdPod(long adPosition, long relativePosition) {
        mAdPodCrossedBySeeking = null;
        // When the pod ends, onAdPodEnded uses this flag to jump on to the seek target the user
        // chose.
        mResumeVideoAfterPlayAd = true;
        // Playback moves to the pod start, not the seek target. The target is kept in
        // mRelativePositionOnDetectedSeekEvent.
        mAbsolutePlayheadPositionMs = adPosition;
        jumpTo(mAbsolutePlayheadPositionMs, relativePosition);
    }

    private void triggerSeekEvent(long position) {
        // A plain seek clears the resume flag, so a later pod end does not jump again.
        mResumeVideoAfterPlayAd = false;
        mAbsolutePlayheadPositionMs = mTimeline.getAbsolutePlayheadPosition(position);
        jumpTo(mAbsolutePlayheadPositionMs, position);
    }

    private AdPod getAdPodOnDetectedSeekEvent(long relativePosition) {
        // NON_STARTED_POSITION is treated as the start of the timeline.
        long lastTickReceivedPosition = mAbsolutePlayheadPositionMs == NON_STARTED_POSITION ? 0 : mAbsolutePlayheadPositionMs;
        long currentAbsolutePosition = mTimeline.getAbsolutePlayheadPosition(relativePosition);
        // Seeking to the same position counts as backward, so no forward strategy runs.
        boolean isBackwardSeek = currentAbsolutePosition <= lastTickReceivedPosition;

        // While playing, a forward seek selects, through LastAdSeekStrategy, a pod between the
        // last position and the target.
        if (mBaseVideoView.isPlaying() && !isBackwardSeek) {// player ff
            return new LastAdSeekStrategy().selectAdPods(
                    mTimeline, lastTickReceivedPosition, currentAbsolutePosition).poll();
        }
        if (!mBaseVideoView.isPlaying() && !isBackwardSeek) { //seek ff
            // A paused forward seek selects a pod only when the target is at or past the last
            // ticked position.
            if (mPivotStartPositionForSeeking <= currentAbsolutePosition) {
                return new LastAdSeekStrategy().selectAdPods(mTimeline, lastTickReceivedPosition,
                        currentAbsolutePosition).poll();
            }
        } else if (!mBaseVideoView.isPlaying() && isBackwardSeek
                && mPivotStartPositionForSeeking <= currentAbsolutePosition) {
            // A paused seek overwrites the absolute position but not the pivot. So a second paused
            // seek, back but still past the pivot, measures from where playback stopped and still
            // catches pods skipped over.
            return new LastAdSeekStrategy().selectAdPods(mTimeline, mPivotStartPositionForSeeking,
                    currentAbsolutePosition).poll();
        }
        // Backward seeks while playing, and other cases, use NoAdSeekStrategy.
        return new NoAdSeekStrategy().selectAdPods(
                mTimeline, lastTickReceivedPosition, currentAbsolutePosition).poll();
    }

    private void jumpTo(long seekAbsolutePosition, long seekRelativePosition) {
        Map<String, Object> properties = new HashMap<>();
        // The int copies wrap for positions beyond Integer.MAX_VALUE ms. The Long keys carry the
        // exact values.
        properties.put("seekPosition", (int) seekAbsolutePosition);
        properties.put("seekPositionLong", seekAbsolutePosition);
        properties.put("originalSeekPosition", (int) seekRelativePosition);
        properties.put("originalSeekPositionLong", seekRelativePosition);
        mBaseVideoView.getEventEmitter().emit("seekTo", properties);
    }

    private class SkipAdHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            // The long property is preferred, with a fallback to the int key.
            long seekPosition = event.getProperties().containsKey("seekPositionLong")
                    ? event.getLongProperty("seekPositionLong") : event.getIntegerProperty("seekPosition");
            // NON_STARTED_POSITION means no target, so nothing is emitted.
            if (seekPosition != NON_STARTED_POSITION) {
                // The content-only position is derived from the absolute skip target.
                jumpTo(seekPosition, mTimeline.getContentPlayheadPosition(seekPosition));
            }
        }
    }

    private SeekListener seekListener = new SeekListener() {
        @Override
        public void onSeekTo(long seekPosition) {
            // This is stored so that onAdPodEnded and onPlay can later move to the user's target.
            mRelativePositionOnDetectedSeekEvent = seekPosition;
            // With ads disabled, no pod is selected and every case becomes a plain seek.
            AdPod adPodCrossedBySeeking = mBaseVideoView.getPlaybackController().isAdsDisabled()
                    ? null : getAdPodOnDetectedSeekEvent(seekPosition);
            if (mBaseVideoView.isPlaying() && adPodCrossedBySeeking != null) {
                // While playing, a crossed pod plays first, and the target is resumed when it
                // ends.
                playAdPod(adPodCrossedBySeeking.getAbsoluteStartPosition(), seekPosition);
            } else if (mBaseVideoView.isPlaying() && adPodCrossedBySeeking == null) {
                triggerSeekEvent(seekPosition);
                // A pod deferred by an earlier paused seek is dropped once the user seeks back
                // before it.
                if (mAdPodCrossedBySeeking != null && seekPosition < mAdPodCrossedBySeeking.getRelativeStartPosition()) {
                    mAdPodCrossedBySeeking = null;
                }
            } else if (!mBaseVideoView.isPlaying() && adPodCrossedBySeeking != null) {
                // While paused, the pod is deferred and played by onPlay. The seek itself goes to
                // the target now.
                mAdPodCrossedBySeeking = adPodCrossedBySeeking;
                triggerSeekEvent(seekPosition);
            } else if (!mBaseVideoView.isPlaying() && adPodCrossedBySeeking == null) {
                triggerSeekEvent(seekPosition);
                if (mAdPodCrossedBySeeking != null && seekPosition < mAdPodCrossedBySeeking.getRelativeStartPosition()) {
                    mAdPodCrossedBySeeking = null;
                }
            }
        }

        @Override
        public void onSeekEnd() {

        }
    };

    /**
     * Adds the given {@link AdPodListener} to this TimelineManager.
     *
     * @param adPodListener
     * @return boolean value indicating the outcome of the operation.
     */
    public boolean addAdPodListener(@NonNull AdPodListener adPodListener) {
        return mAdPodListeners.add(adPodListener);
    }

    /**
     * Removes the given {@link AdPodListener} from this TimelineManager.
     *
     * @param adPodListener
     * @return boolean value indicating the outcome of the operation.
     */
    public boolean removeAdPodListener(@NonNull AdPodListener adPodListener) {
        return mAdPodListeners.remove(adPodListener);
    }

    /**
     * Removes all the {@link AdPodListener}s from this TimelineManager.
     */
    public void removeAllAdPodListeners() {
        mAdPodListeners.clear();
    }

    private void onAdPodStarted(AdPod adPod) {
        for (AdPodListener adPodListener : mAdPodListeners) {
            adPodListener.onAdPodStarted(adPod);
        }
    }

    private void onAdPodEnded(AdPod adPod) {
        for (AdPodListener adPodListener : mAdPodListeners) {
            adPodListener.onAdPodEnded(adPod);
        }
        // This runs after all listeners hear of the pod end, and only when the pod was played
        // because a seek crossed it. A target that maps onto the pod's own start (as one past the
        // content's end does, capped to the content length) is already reached.
        if (mResumeVideoAfterPlayAd) {
            long targetPosition = mTimeline.getAbsolutePlayheadPosition(mRelativePositionOnDetectedSeekEvent);
            if (targetPosition > adPod.getAbsoluteStartPosition()) {
                jumpTo(targetPosition, mRelativePositionOnDetectedSeekEvent);
            }
            // The flag is cleared so the jump back happens once per played pod.
            mResumeVideoAfterPlayAd = false;
        }
    }

    @Override
    public void onPlay(long playheadMs) {
        // playAdPod clears mAdPodCrossedBySeeking, so a deferred pod plays only once.
        if (mAdPodCrossedBySeeking != null) {
            playAdPod(mAdPodCrossedBySeeking.getAbsoluteStartPosition(), mRelativePositionOnDetectedSeekEvent);
        }
    }

    @Override
    public void onPause(long playheadMs) {
    }

    // If an ad was still marked as playing at completion, listeners get onAdPodEnded for it.
    @Override
    public void onComplete(long playheadMs) {
        // Check again if no Ads were reported as playing.
        updateAdState(false);
    }

    private void updateAdState(boolean isPlayingAd) {
        // Listeners are notified only on a change of state, not on every tick inside the same pod
        // or content.
        if (mIsPlayingAd != isPlayingAd) {
            mIsPlayingAd = isPlayingAd;
            if (mIsPlayingAd) {
                // The pod is kept so the end notification reports the same pod after the playhead
                // has left it.
                mSavedAdPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
                onAdPodStarted(mSavedAdPod);
            } else {
                onAdPodEnded(mSavedAdPod);
                mSavedAdPod = null;
            }
        }
    }

    /**
     * Reset state.
     */
    public void reset() {
        mAbsolutePlayheadPositionMs = 0;
        mPivotStartPositionForSeeking = 0;
        mIsPlayingAd = false;
        mResumeVideoAfterPlayAd = false;
        mCurrentRelativeDuration = 0;
        mCurrentRelativePlayheadPosition = 0;
        mSavedAdPod = null;
        mRelativePositionOnDetectedSeekEvent = 0;
        mAdPodCrossedBySeeking = null;
        // Listeners are dropped too, so they must be added again after a reset.
        removeAllAdPodListeners();
    }

}
