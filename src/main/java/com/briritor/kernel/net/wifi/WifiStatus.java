/*
 * Value holder for a Wi-Fi snapshot: the current WifiInfo, a list of scan results and an int
 * status next to the STATE_ constants. The status starts at 0, which equals STATE_DISABLED.
 */
package com.briritor.kernel.net.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public class WifiStatus {
	public static int STATE_ENABLED=1;
	public static int STATE_DISABLED=0;
	public static int STATE_UNKNOWN=2;
	private List<ScanResult> scanResults;
	private WifiInfo wifiInfo;
	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}
	public void setWifiInfo(WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}
	public void setScanResults(List<ScanResult> scanResults) {
		this.scanResults = scanResults;
	}
	private int status;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
  
}
