// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A component's view of the bus: it remembers the listeners added through it, so off() removes
 * only those. The allowed events come from the component class's @Emits/@ListensFor.
 */
public class RegisteringEventEmitter implements EventEmitter {
    private final EventEmitter emitter;
    private final List<String> allowedEmitEvents;
    private final List<String> allowedListenEvents;
    private final Map<Integer, String> tokens = new ConcurrentHashMap<>();

    public RegisteringEventEmitter(EventEmitter emitter, Class<?> componentClass) {
        // Always wraps the bus itself, so wrappers never own each other's listeners.
        this.emitter = emitter instanceof RegisteringEventEmitter
                ? ((RegisteringEventEmitter) emitter).getRootEmitter() : emitter;
        Emits emits = componentClass == null ? null : componentClass.getAnnotation(Emits.class);
        ListensFor listens = componentClass == null ? null : componentClass.getAnnotation(ListensFor.class);
        allowedEmitEvents = emits == null ? Collections.emptyList()
                : Collections.unmodifiableList(Arrays.asList(emits.events()));
        allowedListenEvents = listens == null ? Collections.emptyList()
                : Collections.unmodifiableList(Arrays.asList(listens.events()));
    }

    public EventEmitter getRootEmitter() { return emitter; }

    public List<String> getAllowedEmitEvents() { return allowedEmitEvents; }

    /** The component class's @ListensFor events. */
    public List<String> getAllowedListenEvents() { return allowedListenEvents; }

    @Override
    public int on(String eventType, EventListener listener) {
        int token = emitter.on(eventType, listener);
        tokens.put(token, eventType);
        return token;
    }

    @Override
    public int once(String eventType, EventListener listener) {
        final int[] token = new int[1];
        token[0] = emitter.once(eventType, event -> {
            tokens.remove(token[0]);
            listener.processEvent(event);
        });
        tokens.put(token[0], eventType);
        return token[0];
    }

    @Override
    public void off(String eventType, int token) {
        tokens.remove(token);
        emitter.off(eventType, token);
    }

    @Override
    public void off() {
        for (Map.Entry<Integer, String> e : new ArrayList<>(tokens.entrySet())) {
            off(e.getValue(), e.getKey());
        }
    }

    @Override
    public void emit(String eventType) { emitter.emit(eventType); }

    @Override
    public void emit(String eventType, Map<String, Object> properties) { emitter.emit(eventType, properties); }

    @Override
    public void emitNow(String eventType, Map<String, Object> properties) { emitter.emitNow(eventType, properties); }
}
