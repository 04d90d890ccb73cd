package com.brightcove.ssai.timeline.ticker;

import androidx.annotation.NonNull;

import com.brightcove.player.view.BaseVideoView;

/**
 * Creates tickers
 */
public final class TickerFactory {

    // not meant to be instantiated
    private TickerFactory() {
    }

    /**
     * Creates a {@link Ticker} for video view
     *
     * @param baseVideoView a {@link BaseVideoView} to create the ticker
     * @return a {@link Ticker} returned by the factory
     */
    @NonNull
    public static Ticker createTicker(@NonNull BaseVideoView baseVideoView) {
        // Every tick reads the playhead from this display component, so the view's video display
        // must exist when this is called.
        return new BrightcoveTicker(baseVideoView.getVideoDisplay());
    }
}
