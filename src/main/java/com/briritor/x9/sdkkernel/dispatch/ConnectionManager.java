/*
 * Owns at most one WifiLinkThread. start creates one only when none exists, and the thread starts
 * itself. stop ends it and drops the reference, so the next start builds a fresh thread.
 */
package com.briritor.x9.sdkkernel.dispatch;

import android.content.Context;

public class ConnectionManager {

	private static ConnectionManager instance = new ConnectionManager();
	private WifiLinkThread wifiThread = null;
	
	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	public void start(Context context) {
		if (wifiThread == null) {
			wifiThread = new WifiLinkThread(context);
		}
	}
	
	public void stop() {
		if (wifiThread != null) {
			wifiThread.stopThread();
			wifiThread = null;
		}
	}
}
