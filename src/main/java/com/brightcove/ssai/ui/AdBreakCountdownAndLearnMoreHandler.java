/*
 * Drives two text views in the ad overlay layout: a countdown label and a learn-more link. The
 * countdown label shows the remaining ad-break seconds, a buffering notice or a resume-now notice,
 * depending on which method the caller invokes as ad progress arrives. The config callback only
 * toggles the countdown label's visibility. The learn-more view is shown, enabled and wired to an
 * ad's click-through through its own methods.
 */
package com.brightcove.ssai.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Click;
import com.brightcove.ssai.ad.CreativeClicks;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

class AdBreakCountdownAndLearnMoreHandler implements AdOverlayConfigListener {

    private static final String TAG = AdBreakCountdownAndLearnMoreHandler.class.getSimpleName();

    private final TextView mTextAdBreakCountdown;
    private final EventEmitter mEventEmitter;
    private final TextView mLearnMore;

    AdBreakCountdownAndLearnMoreHandler(@NonNull View parentView,
                                        @NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(parentView, "Parent View cannot be null");
        mEventEmitter = Objects.requireNonNull(eventEmitter,
            "EventEmitter should not be null");

        // Views.
        mTextAdBreakCountdown = parentView.findViewById(R.id.text_ad_countdown);
        mLearnMore = parentView.findViewById(R.id.text_ad_learn_more);
    }

    void showStalledCountdownMessage() {
        // Each countdown method does nothing when the layout has no countdown view, so a layout
        // without it still works.
        if (mTextAdBreakCountdown != null) {
            mTextAdBreakCountdown.setText(R.string.ad_buffering_text);
        }
    }

    void showVideoWillResumeNowMessage() {
        if (mTextAdBreakCountdown != null) {
            mTextAdBreakCountdown.setText(R.string.ad_info_now_text);
        }
    }

    void updateCountdownTimerMessage(int countdownTimer) {
        if (mTextAdBreakCountdown != null) {
            Context context = mTextAdBreakCountdown.getContext();
            // The seconds value both selects the plural form and fills the format placeholder; in
            // English, 1 picks the singular text and 5 the plural one.
            String countdownText = context.getResources().getQuantityString(
                R.plurals.ssai_message_ad_break_duration_countdown, countdownTimer,
                countdownTimer);
            mTextAdBreakCountdown.setText(countdownText);
        }
    }

    void updateLearnMoreLink(@NonNull final CreativeClicks creativeClicks) {
        // Each call replaces the previous listener, so only the latest CreativeClicks is acted on,
        // and its click-through is read at click time.
        mLearnMore.setOnClickListener(v -> {
            Click clickThrough = creativeClicks.getClickThrough();
            try {
                Map<String, Object> properties = new HashMap<>();
                properties.put("creativeClicks", creativeClicks);
                // The event is emitted before the browser is launched, so listeners hear of the
                // click even if launching fails.
                mEventEmitter.emit("clickLinearCreative", properties);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(clickThrough.getURI().toString()));
                mLearnMore.getContext().startActivity(browserIntent);
            } catch (Exception exc) {
                String id = clickThrough.getId();
                URI uri = clickThrough.getURI();
                String msg = String.format("Could not start the browser on URL: %s," +
                    "for <ClickThrough> with identifier '%s'.", uri, id);
                Log.e(TAG, msg, exc);
            }
        });
    }

    void enableLearnMoreComponent(boolean enable) {
        // GONE removes the link from layout entirely, and disabling it also stops it from
        // receiving clicks.
        int visibility = enable ? View.VISIBLE : View.GONE;
        mLearnMore.setVisibility(visibility);
        mLearnMore.setEnabled(enable);
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        if (mTextAdBreakCountdown != null) {
            // Only the ad-break duration flag is read here; the other config flags have no effect
            // on this class.
            int visibility = adOverlayConfig.isRemainingAdBreakDurationEnabled() ? View.VISIBLE : View.GONE;
            mTextAdBreakCountdown.setVisibility(visibility);
        }
    }
}
