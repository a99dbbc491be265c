/*
 * Singleton that forwards command results to registered ResultListeners on the thread owning its
 * Handler. onDataResult, also reached through dispatch and dispatchTimeout, posts a message with
 * what 0 for an SdkMessage or 1 for a BusEvent. handleMessage then calls the matching overload on
 * every listener in the copy-on-write list, so listeners may be added or removed during delivery.
 * postResult and postTimeout take a different path: they hand a per-request PersonalListener and
 * its payload to the QueueRunner.
 */
package com.briritor.kernel.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.briritor.kernel.connect.QueueRunner;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.callback.ResultListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageDispatcher implements ResultListener {
	SessionStartListener listener;
	private static MessageDispatcher INSTANCE = new MessageDispatcher();
	private CopyOnWriteArrayList<ResultListener> listeners = new CopyOnWriteArrayList<ResultListener>();

	private QueueRunner queueRunner = new QueueRunner();
	/**
	 * Built with no Looper argument, so it binds to the Looper of whichever thread first loads
	 * this class; that thread must have a Looper, or the Handler constructor throws.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 carries a SdkMessage and what 1 a BusEvent; the cast must match what the sender
			// posted.
			case 0:
				for (ResultListener l : listeners) {
					l.onDataResult(msg.arg1, msg.arg2, (SdkMessage) msg.obj);
				}
				break;

			case 1:
				for (ResultListener l : listeners) {
					l.onDataResult(msg.arg1, msg.arg2, (BusEvent) msg.obj);
				}
				break;
			// Case 2 passes a string to the single listener field and is skipped while that field
			// is null.
			case 2:
				if (listener != null) {
					listener.onSessionStart((String) msg.obj);
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Only forces class loading, which creates INSTANCE and its Handler; calling it on a chosen
	 * thread makes that thread the one that receives listener callbacks.
	 */
	public static void init() {
		MessageDispatcher.getInstance();
	}

	public static MessageDispatcher getInstance() {
		return INSTANCE;
	}

	public void addListener(ResultListener l) {
		listeners.add(l);
	}

	/**
	 * Looks for the very same instance by reference and removes it; it also clears the listener
	 * field if it holds that object. A null or absent argument changes nothing.
	 */
	public void removeListener(ResultListener l) {
		ResultListener resultListener = null;
		Iterator<ResultListener> resultListenerIterator = this.listeners
				.iterator();
		while (resultListenerIterator.hasNext()) {

			resultListener = resultListenerIterator.next();

			if (resultListener != null && resultListener == l) {
				break;
			}else{
				resultListener=null;
				continue;
			}

		}

		if (resultListener != null) {
			this.listeners.remove(resultListener);
		}

		if (listener != null && listener == l) {
			listener = null;
		}

	}

	@Override
	public void onDataResult(int cmdSet, int cmdId, SdkMessage msg) {
		// The Message comes from the shared pool and is only queued, so listeners run later on the
		// handler's thread, never inside this call.
		mainHandler.obtainMessage(0, cmdSet, cmdId, msg).sendToTarget();
	}

	@Override
	public void onDataResult(int cmdSet, int cmdId, BusEvent msg) {
		mainHandler.obtainMessage(1, cmdSet, cmdId, msg).sendToTarget();
	}

	public void dispatch(int cmdSet, int cmdId, SdkMessage msg) {
		onDataResult(cmdSet, cmdId, msg);
	}

	public void dispatchTimeout(int cmdSet, int cmdId, BusEvent msg) {
		onDataResult(cmdSet, cmdId, msg);
	}

	/**
	 * Accepts any object; anything that is not a ResultListener is ignored.
	 */
	public void unregister(Object l) {
		if (l instanceof ResultListener) {
			removeListener((ResultListener) l);
		}
	}

	public void postResult(int cmdSet, int cmdId, SdkMessage msg,
			PersonalListener resultData) {
		// Packs the payload under the key "target" in the Bundle, the PersonalListener in obj, 0
		// in what and set and id in arg1 and arg2. putSerializable accepts SdkMessage only because
		// it is Serializable.
		Bundle bundle = new Bundle();
		Message message = new Message();
		bundle.putSerializable("target", msg);
		message.setData(bundle);
		message.obj = resultData;
		message.what = 0;
		message.arg1 = cmdSet;
		message.arg2 = cmdId;
		queueRunner.sendMessage(message);
	}

	/**
	 * 超时消息推送
	 */

	public void postTimeout(int cmdSet, int cmdId, BusEvent msg,
			PersonalListener resultData) {
		// Uses the same layout as postResult, but what is 1, so the consumer tells a timeout from
		// a result by what alone.
		Bundle bundle = new Bundle();
		Message message = new Message();
		bundle.putSerializable("target", msg);
		message.setData(bundle);
		message.obj = resultData;
		message.what = 1;
		message.arg1 = cmdSet;
		message.arg2 = cmdId;
		queueRunner.sendMessage(message);

	}
}
