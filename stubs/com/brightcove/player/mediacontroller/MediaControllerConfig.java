// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.mediacontroller;

/** How the view builds its control bar; layoutId 0 means a plain, empty bar. */
public class MediaControllerConfig {
    private final int layoutId;
    private final long initialDuration;
    private final long initialPlayheadPosition;
    private final boolean showControlsOnCreation;
    private final boolean showControlsWhenAdIsPlaying;
    private final MediaControllerKeyDispatcher keyDispatcher;

    private MediaControllerConfig(Builder b) {
        layoutId = b.layoutId;
        initialDuration = b.initialDuration;
        initialPlayheadPosition = b.initialPlayheadPosition;
        showControlsOnCreation = b.showControlsOnCreation;
        showControlsWhenAdIsPlaying = b.showControlsWhenAdIsPlaying;
        keyDispatcher = b.keyDispatcher;
    }

    public int getLayoutId() { return layoutId; }

    public long getInitialDuration() { return initialDuration; }

    public long getInitialPlayheadPosition() { return initialPlayheadPosition; }

    public boolean isShowControlsOnCreation() { return showControlsOnCreation; }

    public boolean isShowControlsWhenAdIsPlaying() { return showControlsWhenAdIsPlaying; }

    public MediaControllerKeyDispatcher getMediaControllerKeyDispatcher() { return keyDispatcher; }

    public static class Builder {
        private int layoutId;
        private long initialDuration;
        private long initialPlayheadPosition;
        private boolean showControlsOnCreation;
        private boolean showControlsWhenAdIsPlaying;
        private MediaControllerKeyDispatcher keyDispatcher;

        public Builder setLayoutId(int layoutId) { this.layoutId = layoutId; return this; }

        public Builder setInitialDuration(long ms) { initialDuration = ms; return this; }

        public Builder setInitialPlayheadPosition(long ms) { initialPlayheadPosition = ms; return this; }

        public Builder setShowControlsOnCreation(boolean show) { showControlsOnCreation = show; return this; }

        public Builder setShowControlsWhenAdIsPlaying(boolean show) { showControlsWhenAdIsPlaying = show; return this; }

        public Builder setMediaControllerKeyDispatcher(MediaControllerKeyDispatcher dispatcher) {
            keyDispatcher = dispatcher;
            return this;
        }

        public MediaControllerConfig build() { return new MediaControllerConfig(this); }
    }
}
