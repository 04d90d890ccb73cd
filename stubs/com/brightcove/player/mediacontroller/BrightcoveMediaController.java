// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.mediacontroller;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brightcove.player.view.BaseVideoView;

/**
 * The view's control bar. setConfig() inflates the config's layout into the video view (the view
 * does this on "setMediaControllerConfig"); restoreDefault() removes it again.
 */
public class BrightcoveMediaController {
    private final BaseVideoView videoView;
    private MediaControllerConfig config;
    private View controlBar;
    private boolean showing;

    public BrightcoveMediaController(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    public boolean isShowing() { return showing; }

    public void show() {
        showing = true;
        if (controlBar != null) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        showing = false;
        if (controlBar != null) {
            controlBar.setVisibility(View.GONE);
        }
    }

    /** The inflated control bar, or null. */
    public View getControlBar() { return controlBar; }

    public MediaControllerConfig getConfig() { return config; }

    public void setConfig(MediaControllerConfig config) {
        restoreDefault();
        this.config = config;
        controlBar = config.getLayoutId() != 0
                ? LayoutInflater.from(videoView.getContext()).inflate(config.getLayoutId(), videoView, false)
                : new FrameLayout(videoView.getContext());
        videoView.addView(controlBar);
        if (config.isShowControlsOnCreation()) {
            show();
        } else {
            hide();
        }
    }

    public void restoreDefault() {
        if (controlBar != null) {
            videoView.removeView(controlBar);
        }
        controlBar = null;
        config = null;
    }

    /** Lets the config's key dispatcher see the key first. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return config != null && config.getMediaControllerKeyDispatcher() != null
                && config.getMediaControllerKeyDispatcher().dispatchKeyEvent(event);
    }
}
