/*
 * Sets up the handshake with the aircraft. init registers this object for session and result
 * events and starts the Wi-Fi link. startInit builds the RSA key object on a background thread.
 * Each new session copies the device id and key into KernelState, then runs a HandProcess
 * handshake. startInit must have finished before a session starts, because startHandshake uses
 * encrypt directly. release undoes init in reverse order and lets init run again.
 */
package com.briritor.x9.sdkkernel.dispatch;

import android.content.Context;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.PacketLogger;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.hand.HandProcess;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

public class HandshakeController implements SessionListener, ResultListener {

	/**
	 * volatile, so the key assigned on the background thread is visible to the session callbacks
	 * on other threads.
	 */
	private volatile RsaEncrypt encrypt;
	private boolean initialized;
	private volatile InitStatus state = InitStatus.IDLE;
	private HandProcess handProcess;
	private static HandshakeController instance = new HandshakeController();

	public static HandshakeController getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Repeated calls do nothing until release clears initialized.
		if (!initialized) {
			initialized = true;

			SessionManager.getInstance().addSessionListener(this);
			MessageDispatcher.getInstance().addListener(this);
			ConnectionManager.getInstance().start(context);
			SessionManager.getInstance().drainSessionListeners();
		}
	}

	public void release() {
		if (initialized) {

			ConnectionManager.getInstance().stop();
			SessionManager.getInstance().stopConnection();
			SessionManager.getInstance().drainSessionListeners();
			initialized = false;
			SessionManager.getInstance().removeSessionListener(this);
			MessageDispatcher.getInstance().removeListener(this);
		}
	}

	public void startInit(final InitCallback callback) {
		// Only IDLE starts key setup. A call made while INITING does nothing, and its callback is
		// never called. A call after SUCCESS calls back at once on the caller's thread.
		if (state == InitStatus.IDLE) {
			if (encrypt == null) {
				state = InitStatus.INITING;
				// key setup runs off the calling thread
				new Thread() {
					@Override
					public void run() {
						PacketLogger.getInstance()
								.logApp(" mEncryptData " + encrypt);
						RsaEncrypt newEncrypt = new RsaEncrypt();
						newEncrypt.initData();
						encrypt = newEncrypt;
						PacketLogger.getInstance()
								.logApp(" mEncryptData " + encrypt.hashCode());
						// state becomes SUCCESS only after encrypt is set, and onFinished then
						// runs on this background thread.
						state = InitStatus.SUCCESS;
						callback.onFinished();
					};
				}.start();
			}
		} else {
			if (encrypt != null)
				if (state == InitStatus.SUCCESS)
					callback.onFinished();
		}
	}

	public interface InitCallback {
		void onFinished();
	}

	private enum InitStatus {
		IDLE, INITING, SUCCESS
	}

	@Override
	public void onDataResult(int g, int c, SdkMessage data) {
		if (g == X9Command.groupOneCmd1) {
			if (c == 0x0b) {
			}
		}
	}

	@Override
	public void onDataResult(int g, int c, BusEvent event) {
	}

	@Override
	public void onSessionStart(final String deviceIp) {
		// applyDeviceId runs first, so KernelState already holds this session's id and key when
		// the handshake begins.
		applyDeviceId(deviceIp);
		startHandshake();
	}

	public void applyDeviceId(String deviceIp) {
		KernelState.setDeviceId(deviceIp);
		KernelState.encrypt = encrypt;
	}

	public void startHandshake() {
		// resetPosition is called on the shared key object before each handshake, and a new
		// HandProcess replaces the one from the previous session.
		encrypt.resetPosition();
		handProcess = new HandProcess(encrypt);
		handProcess.startHandshake();
	}

	@Override
	public void onSessionRemove(String deviceIp) {
	}

	@Override
	public void onSessionError(String deviceIp) {
	}

	@Override
	public void onSessionReady() {
	}

	@Override
	public void onSessionClosed() {
	}

}
