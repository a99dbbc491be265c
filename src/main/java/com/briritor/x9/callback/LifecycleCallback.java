/*
 * Four no-argument notifications for fire, hit, killed and revived events.
 */
package com.briritor.x9.callback;

public interface LifecycleCallback {
    void onFire();

    void onHit();

    void onKilled();

    void onRevived();
}
