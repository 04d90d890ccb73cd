// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public final class SDKUtils {
    private SDKUtils() {
    }

    /** True when the UI mode (UiModeManager or the configuration) is television. */
    public static boolean checkTvMode(Context context) {
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        int uiMode = context.getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
