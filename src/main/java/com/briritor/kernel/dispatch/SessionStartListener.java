package com.briritor.kernel.dispatch;

/**
 * Told by MessageDispatcher when a session starts.
 */
public interface SessionStartListener {
    void onSessionStart(String tag);
}
