package com.briritor.kernel.base;

import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;

/**
 * Base of the presenters that talk to a device. init() subscribes to every decoded message
 * (onDataResult) and send timeout (onBusEvent); replies and timeouts of the presenter's own commands
 * (those that carry it as listener) arrive as onPersonalDataCallBack / onPersonalSendTimeOut.
 * destroy() unsubscribes.
 */
public class BasePresenter implements ResultListener, PersonalListener {

    public void init() {
        MessageDispatcher.getInstance().addListener(this);
    }

    public void registerListener() {
        init();
    }

    public void destroy() {
        MessageDispatcher.getInstance().removeListener(this);
    }

    public void unregisterListener() {
        destroy();
    }

    public void sendCommand(BusEvent command) {
        SessionManager.getInstance().send(command);
    }

    public void sendCmd(BusEvent command) {
        sendCommand(command);
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, SdkMessage message) {
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, BusEvent event) {
        onBusEvent(cmdSet, cmdId, event);
    }

    /** A command sent by anyone timed out. */
    public void onBusEvent(int cmdSet, int cmdId, BusEvent event) {
    }

    @Override
    public void onPersonalDataCallBack(int cmdSet, int cmdId, SdkMessage message) {
    }

    @Override
    public void onPersonalSendTimeOut(int cmdSet, int cmdId, BusEvent event) {
    }
}
