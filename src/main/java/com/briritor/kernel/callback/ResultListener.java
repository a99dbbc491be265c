/*
 * Receives results keyed by command set and id, as a decoded SdkMessage or as a BusEvent;
 * MessageDispatcher implements it and fans calls out.
 */
package com.briritor.kernel.callback;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;

public interface ResultListener
{

    public void onDataResult(int cmdSet, int cmdId, SdkMessage message);

    public void onDataResult(int cmdSet, int cmdId, BusEvent message);

}
