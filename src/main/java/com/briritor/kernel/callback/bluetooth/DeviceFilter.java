/*
 * Decides whether a Bluetooth device is accepted, given the isWear flag alongside it.
 */
package com.briritor.kernel.callback.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface DeviceFilter {
	public boolean accept(boolean isWear, BluetoothDevice device);
}
