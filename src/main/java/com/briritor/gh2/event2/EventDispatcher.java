/*
 * Broadcasts string events, each an id plus a message, to registered listeners through one lazily
 * created shared instance. Each notification calls every listener in turn on the caller's thread.
 */
package com.briritor.gh2.event2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    private List<EventListener> listeners;
    public static EventDispatcher instance;
    public final String delayedShootKey;

    public static EventDispatcher getInstance() {
        if (instance == null)
            instance = new EventDispatcher();
        return instance;
    }

    public EventDispatcher() {
        delayedShootKey = "delayed_shoot_key";
        // A copy-on-write list lets a listener add or remove listeners while a notification runs;
        // the loop keeps iterating the snapshot it began with.
        listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public void notifyListeners(String id, String message) {
        for (EventListener listener : listeners) {
            listener.onEvent(id, message);
        }
    }
}
