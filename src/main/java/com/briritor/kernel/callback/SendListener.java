/*
 * SendThread calls onSend to retransmit a pending event and onSendTimeout once that event's
 * retries run out.
 */
package com.briritor.kernel.callback;

import com.briritor.kernel.connect.BusEvent;

public interface SendListener
{

    /**
     * 超时会执行这个接口
     */
    public void onSendTimeout(int cmdSet, int cmdId, BusEvent busEvent);

    /**
     * 超时重发接口
     */

    public void onSend(BusEvent busEvent);

}
