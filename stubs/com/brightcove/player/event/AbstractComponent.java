// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.event;

/** Base of the player's components: owns a RegisteringEventEmitter over the view's bus. */
public abstract class AbstractComponent {
    protected EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter emitter, Class<?> componentClass) {
        eventEmitter = new RegisteringEventEmitter(emitter, componentClass == null ? getClass() : componentClass);
    }

    public AbstractComponent(EventEmitter emitter) {
        this(emitter, null);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public int addListener(String eventType, EventListener listener) {
        return eventEmitter.on(eventType, listener);
    }

    public int addOnceListener(String eventType, EventListener listener) {
        return eventEmitter.once(eventType, listener);
    }

    /** Removes every listener this component added. */
    public void removeListeners() {
        eventEmitter.off();
    }
}
