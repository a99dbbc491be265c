/*
 * Receiver of string events, each an id plus a message, from EventDispatcher.
 */
package com.briritor.gh2.event2;

public interface EventListener {
    void onEvent(String eventId, String eventMsg);
}
