package com.brightcove.ssai.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.MediaControllerKeyDispatcher;
import com.brightcove.ssai.R;

/**
 * A MediaControllerKeyDispatcher that handles specific user interactions with the key events of a
 * remote controller or gamepad. At the moment only focus within the skip button and showing media
 * controls events are handled.
 */
@Emits(events = "showMediaControls")
@ListensFor(events = {})
final class SSAIMediaControllerKeyDispatcher extends AbstractComponent implements MediaControllerKeyDispatcher {

    @Nullable
    private final View mSkipTextView;

    SSAIMediaControllerKeyDispatcher(@NonNull View parentView, @NonNull EventEmitter eventEmitter) {
        super(eventEmitter, SSAIMediaControllerKeyDispatcher.class);
        mSkipTextView = parentView.findViewById(R.id.text_ad_skip);
    }

    // Only key-up events act. Returning false leaves the event unconsumed, so normal key handling
    // still runs.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // A center press on the focused skip button is left to the skip click and does not
                // bring up the controls.
                if (!isSkipButtonFocused()) {
                    // The user requested to show the media controls.
                    eventEmitter.emit("showMediaControls");
                }
            } else {
                // Always show.
                eventEmitter.emit("showMediaControls");
            }
        }

        return false;
    }

    private boolean isSkipButtonFocused() {
        // A layout without text_ad_skip gives null, which counts as not focused.
        return mSkipTextView != null && mSkipTextView.hasFocus();
    }
}
