// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.event;

import java.util.Map;

/** The event bus. on/once return a token that off(type, token) takes. */
public interface EventEmitter {
    int on(String eventType, EventListener listener);

    /** The listener runs for the next matching event only. */
    int once(String eventType, EventListener listener);

    void off(String eventType, int token);

    /** Removes every listener added through this emitter. */
    void off();

    /** Queues the event to the main thread; safe from any thread. */
    void emit(String eventType);

    /** Queues the event to the main thread; safe from any thread. The map is copied. */
    void emit(String eventType, Map<String, Object> properties);

    /** Dispatches at once on the calling thread. The map is copied. */
    void emitNow(String eventType, Map<String, Object> properties);
}
