/*
 * Static connection state shared by the kernel: handshake progress, link band, device id and the
 * key object. reset returns the handshake fields to their starting values but leaves deviceId,
 * locked and encrypt unchanged.
 */
package com.briritor.x9.sdkkernel;

import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.hand.HandshakeState;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;
import com.briritor.x9.state.WifiBand;

import java.util.Random;

public class KernelState {

	public static RsaEncrypt encrypt;
	public static byte deviceId;
	public static WifiBand linkType = WifiBand.WIFI_5_8G;
	public static HandshakeState handshakeState = HandshakeState.IDLE;
	public static boolean connected = false;
	public static boolean locked = false;
	/**
	 * Chosen once per process, in the range 0 to 65535.
	 */
	public static final int nonce = new Random().nextInt(65536);
	
	public static void setDeviceId(String ip){
		try {
            deviceId = (byte) Integer.parseInt(ip.substring(ip.lastIndexOf(".") + 1, ip.length()));
		} catch (Exception e) {
		}
	}
	
	public static void markDisconnected() {
		reset();
	}

	public static void reset(){
		X9Command.handshakeAck = false;
		handshakeState = HandshakeState.IDLE;
		connected = false;
		linkType = WifiBand.WIFI_5_8G;
	}

	public static boolean isHandshakeFinished() {
		return handshakeState == HandshakeState.FINISHTYPE;
	}
}
