// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.mediacontroller;

import android.view.KeyEvent;

/** Sees the key events of the control bar first; true consumes the event. */
public interface MediaControllerKeyDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);
}
