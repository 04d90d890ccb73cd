package com.brightcove.ssai.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the skip text view: a countdown until the ad's skip offset, then a skip-now button whose
 * click emits skipAd.
 */
class SkipAdHandler {

    @NonNull
    private final EventEmitter mEventEmitter;

    @NonNull
    private final TextView mSkipTextView;

    private static final float SHADOW_DEPTH = 1.5f;
    private static final float FOCUS_DEPTH = 6.5f;

    /**
     * True while the skip-now state still has to be set up. It stops the text, focus and click
     * listener being reapplied on every update. It is reset to true whenever a countdown is shown
     * again.
     */
    private boolean updateSkipButton;

    /**
     * The ad whose skip-now state was set up last; a new ad sets up its own.
     */
    private Ad<?> mSkipNowAd;

    SkipAdHandler(@NonNull View parentView, @NonNull EventEmitter eventEmitter) {
        this.mEventEmitter = eventEmitter;
        this.mSkipTextView = parentView.findViewById(R.id.text_ad_skip);
        // Starts unfocused with the plain gray shadow.
        this.enableSkipButtonFocus(false);
        this.updateSkipButton = true;
    }

    /**
     * Shows the skip countdown or the skip button for the given ad, or hides it if the ad cannot be skipped.
     *
     * @param ad                       the currently playing ad.
     * @param absolutePlayheadPosition the absolute playhead position.
     */
    void updateSkipButton(@NonNull Ad<?> ad, long absolutePlayheadPosition) {
        // We need to check if we are able to skip the current ad.
        long skipOffset = ad.getSkipOffset();
        // A negative skip offset means the ad cannot be skipped, so the view is hidden.
        if (skipOffset >= 0) {
            mSkipTextView.setVisibility(View.VISIBLE);
            // Absolute position from which the ad can be skipped.
            long absoluteSkipPosition = ad.getAbsoluteStartPosition() + skipOffset;
            // toSeconds truncates. 4900 ms left gives 4, and anything under 1000 ms gives 0, so
            // skip-now appears while part of a second remains.
            int countdownSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(absoluteSkipPosition - absolutePlayheadPosition);

            if (countdownSeconds > 0) {
                // Countdown, update the skip button message. A skip-now left by an earlier ad is
                // undone, so a click cannot skip to that ad's end.
                if (!updateSkipButton) {
                    mSkipTextView.setOnClickListener(null);
                    enableSkipButtonFocus(false);
                }
                updateSkipButton = true;
                showYouCanSkipInSecondsMessage(countdownSeconds);
            } else if (updateSkipButton || ad != mSkipNowAd) {
                // Skip, update the message and set the click listener once per ad.
                updateSkipButton = false;
                mSkipNowAd = ad;
                showSkipNowMessage();
                // The click seeks to the ad's absolute end position.
                setSkipOnClickListener(ad.getAbsoluteEndPosition());
            }
        } else {
            mSkipTextView.setVisibility(View.GONE);
        }
    }

    private void setSkipOnClickListener(long absoluteSkipPosition) {
        mSkipTextView.setOnClickListener(v -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("seekPosition", absoluteSkipPosition);
            properties.put("seekPositionLong", absoluteSkipPosition);
            mEventEmitter.emit("skipAd", properties);
            // Hidden and unhooked after one click, so further clicks cannot emit another skipAd.
            mSkipTextView.setVisibility(View.GONE);
            mSkipTextView.setOnClickListener(null);
        });
    }

    /**
     * Show a countdown skip message.
     *
     * @param countdownTimer contains the countdown time in seconds before being able to skip the
     *                       current ad.
     */
    private void showYouCanSkipInSecondsMessage(int countdownTimer){
        if (mSkipTextView == null) {
            return;
        }

        // countdownTimer picks the plural form and also fills the format argument.
        String countdownText = mSkipTextView.getContext().getResources()
                .getQuantityString(R.plurals.you_can_skip_text, countdownTimer, countdownTimer);
        mSkipTextView.setText(countdownText);
    }

    /**
     * Show a skip now message.
     */
    private void showSkipNowMessage() {
        if (mSkipTextView == null) {
            return;
        }
        mSkipTextView.setText(R.string.skip_text);
        enableSkipButtonFocus(true);
    }

    private void enableSkipButtonFocus(boolean enable) {
        if (mSkipTextView == null) {
            return;
        }

        if (enable) {
            mSkipTextView.setFocusable(true);
            // Focus is requested so a center key press reaches the button.
            // SSAIMediaControllerKeyDispatcher checks this focus to avoid showing controls
            // instead.
            mSkipTextView.requestFocus();
            mSkipTextView.setShadowLayer(FOCUS_DEPTH, 0, 0, Color.WHITE);
            mSkipTextView.invalidate();
        } else {
            mSkipTextView.clearFocus();
            mSkipTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);
            mSkipTextView.invalidate();
        }
    }
}
