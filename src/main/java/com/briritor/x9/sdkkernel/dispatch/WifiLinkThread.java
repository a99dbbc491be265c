/*
 * Background loop that opens the UDP session to the aircraft once the phone is on the aircraft's
 * Wi-Fi. Each pass checks the active network and the SSID. When Wi-Fi is up but there is no
 * session, it builds a socket, a dispatcher and a UdpClient and hands them to SessionManager;
 * otherwise it sleeps. The constructor starts the thread, and stopThread ends it.
 */
package com.briritor.x9.sdkkernel.dispatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briritor.kernel.net.udp.UdpConfig;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.net.udp.UdpClient;
import com.briritor.kernel.net.wifi.WifiUtils;
import com.briritor.x9.sdkkernel.KernelConfig;

import java.net.DatagramSocket;

public class WifiLinkThread extends Thread {

	private boolean stopped;
	private boolean connecting;
	private final Context context;
	private final ConnectivityManager connectivity;
	private final WifiManager wifi;
	private UdpConfig udpConfig;

	public WifiLinkThread(Context context) {
		this.context = context;
		connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		udpConfig = new UdpConfig();
		// The host is read from KernelConfig preferences only at construction, so changing the
		// preference later does not affect a running thread.
		udpConfig.setIp(KernelConfig.getDeviceHost());
		udpConfig.setPort(7088);
		start();
	}

	private boolean isWifiConnected() {
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMiDroneWifi() {
		WifiInfo connection = wifi.getConnectionInfo();
		// Matches by substring, so the quotes Android may put around the SSID do not matter.
		return connection != null
				&& connection.getSSID().contains("MiDrone");
	}

	public void stopThread() {
		this.stopped = true;
		interrupt();
	}

	@Override
	public void run() {

		while (!stopped) {
			// Requires both an active Wi-Fi network and an SSID containing the fixed marker
			// string.
			boolean connected = isWifiConnected() && isMiDroneWifi();
			if (connected && !SessionManager.getInstance().isConnected()
					&& !connecting) {
				DatagramSocket socket = null;
				try {
					connecting = true;
					String localIp = WifiUtils.getLocalIpAddress(context);
					socket = new DatagramSocket();
					MessageDispatcher handler = new MessageDispatcher();
					UdpClient client = new UdpClient(socket, udpConfig,
							handler);
					client.startThreads();
					SessionManager.getInstance().open(client, localIp);
					connecting = false;
				} catch (Exception e) {
					e.printStackTrace();
					if (socket != null) {
						socket.close();
					}
					connecting = false;
				}
			} else {
				// Polls every 100 ms while waiting for Wi-Fi or a session, and every 2000 ms once
				// both are up.
				long interval = 100;
				if (connected && SessionManager.getInstance().isConnected()) {
					interval = 2000;
				}
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					stopped = true;
					e.printStackTrace();
				}
			}
		}
	}
}
