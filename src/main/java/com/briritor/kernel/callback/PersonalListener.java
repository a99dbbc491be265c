/*
 * Per-request callback with two outcomes: data arrives as an SdkMessage for a command set and id,
 * or a send times out and its BusEvent is returned.
 */
package com.briritor.kernel.callback;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;

public interface PersonalListener
{
    public void onPersonalDataCallBack(int cmdSet, int cmdId, SdkMessage message);

    public void onPersonalSendTimeOut(int cmdSet, int cmdId, BusEvent message);


}
