/*
 * Receives the list of Bluetooth devices that a scan has found.
 */
package com.briritor.kernel.callback.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface ScanListener {
	public void onDevicesFound(List<BluetoothDevice> lists);
}
