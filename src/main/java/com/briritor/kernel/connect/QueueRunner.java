package com.briritor.kernel.connect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.protocol.message.SdkMessage;

/**
 * Delivers results to one PersonalListener (Message.obj) on its own worker thread: what 0 carries
 * the SdkMessage and what 1 the timed-out BusEvent, both in the data Bundle under "target".
 */
public class QueueRunner extends Handler {
    public QueueRunner() {
        super(startThread());
    }

    private static android.os.Looper startThread() {
        HandlerThread thread = new HandlerThread("QueueRunner");
        thread.start();
        return thread.getLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        PersonalListener listener = (PersonalListener) msg.obj;
        if (listener == null) return;
        Object target = msg.getData().getSerializable("target");
        if (msg.what == 0) {
            listener.onPersonalDataCallBack(msg.arg1, msg.arg2, (SdkMessage) target);
        } else if (msg.what == 1) {
            listener.onPersonalSendTimeOut(msg.arg1, msg.arg2, (BusEvent) target);
        }
    }
}
