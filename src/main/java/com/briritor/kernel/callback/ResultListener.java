package com.briritor.kernel.callback;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.data.packet.Message2;

/**
 * MessageDispatcher hands both overloads to its registered listeners through its main handler.
 */
public interface ResultListener
{

    public void onDataResult(int cmdSet, int cmdId, Message2 message);

    public void onDataResult(int cmdSet, int cmdId, BusEvent message);

}
