/*
 * Receives a raw byte buffer and its valid length for a command set and id.
 */
package com.briritor.kernel.callback.bluetooth;

public interface DataReceiveListener {
	void onDataReceived(int cmdSet, int cmdId, byte[] buf, int bufLen);
}
