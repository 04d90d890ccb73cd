// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.controller;

public class PlaybackController {
    private boolean adsDisabled;

    public boolean isAdsDisabled() { return adsDisabled; }

    public void setAdsDisabled(boolean adsDisabled) { this.adsDisabled = adsDisabled; }
}
