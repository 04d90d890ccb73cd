// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The bus of one video view. Listeners run in the order they were added; after them the host's
 * own reaction to the event (see setDefaultListener) runs unless a listener called
 * preventDefault(). emit() posts to the main looper, so an event emitted during a dispatch is
 * delivered after it. A listener that throws a RuntimeException is logged and skipped.
 */
public class EventEmitterImpl implements EventEmitter {
    private static final String TAG = "EventEmitter";
    private static final AtomicInteger NEXT_TOKEN = new AtomicInteger(1);

    private static final class Registration {
        final int token;
        final EventListener listener;
        final boolean once;

        Registration(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
        }
    }

    private final Map<String, List<Registration>> listeners = new ConcurrentHashMap<>();
    private final Map<String, EventListener> defaults = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int on(String eventType, EventListener listener) {
        return add(eventType, listener, false);
    }

    @Override
    public int once(String eventType, EventListener listener) {
        return add(eventType, listener, true);
    }

    private int add(String eventType, EventListener listener, boolean once) {
        int token = NEXT_TOKEN.getAndIncrement();
        listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>())
                .add(new Registration(token, listener, once));
        return token;
    }

    @Override
    public void off(String eventType, int token) {
        List<Registration> list = listeners.get(eventType);
        if (list != null) {
            list.removeIf(r -> r.token == token);
        }
    }

    @Override
    public void off() {
        listeners.clear();
    }

    /** The host's own reaction to an event type; runs after the listeners unless prevented. */
    public void setDefaultListener(String eventType, EventListener listener) {
        if (listener == null) {
            defaults.remove(eventType);
        } else {
            defaults.put(eventType, listener);
        }
    }

    @Override
    public void emit(String eventType) {
        emit(eventType, null);
    }

    @Override
    public void emit(String eventType, Map<String, Object> properties) {
        final Event event = new Event(eventType, copy(properties));
        handler.post(() -> dispatch(event));
    }

    @Override
    public void emitNow(String eventType, Map<String, Object> properties) {
        dispatch(new Event(eventType, copy(properties)));
    }

    private static Map<String, Object> copy(Map<String, Object> properties) {
        return properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    private void dispatch(Event event) {
        List<Registration> list = listeners.get(event.getType());
        if (list != null) {
            // Iterates a snapshot; listeners removed meanwhile are skipped, added ones wait.
            for (Registration r : list) {
                if (r.once ? !list.remove(r) : !list.contains(r)) {
                    continue;
                }
                try {
                    r.listener.processEvent(event);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Listener for " + event.getType() + " failed", e);
                }
                if (event.isPropagationStopped()) {
                    break;
                }
            }
        }
        EventListener reaction = defaults.get(event.getType());
        if (reaction != null && !event.isDefaultPrevented()) {
            reaction.processEvent(event);
        }
    }
}
