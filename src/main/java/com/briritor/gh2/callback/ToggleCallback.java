/*
 * Callback reporting whether something has been switched on or off.
 */
package com.briritor.gh2.callback;

public interface ToggleCallback {
    void onToggle(boolean isOn);
}
