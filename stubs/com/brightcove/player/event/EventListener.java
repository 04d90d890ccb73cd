// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
