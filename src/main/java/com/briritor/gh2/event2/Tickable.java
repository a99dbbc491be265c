/*
 * Anything that can be advanced by one step through a tick call.
 */
package com.briritor.gh2.event2;

public interface Tickable {
    void tick();
}
