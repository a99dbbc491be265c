/*
 * Stores the unsigned byte at offset 2 of the reply in the shared static ControlState.mcuStatus;
 * instances keep no state.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

/**
 * 获取飞控的状态指令
 */

public class FcFlagMsg extends ReceivedPacket {
    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if(lbytes!= null){
            int index = 2;
            ControlState.mcuStatus = lbytes[index++]&0Xff;
        }
    }
}
