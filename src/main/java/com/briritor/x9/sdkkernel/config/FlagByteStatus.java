/*
 * Reads byte 3 of a reply, after the base unpack, into a status that starts at 0 and keeps its
 * value on a null payload.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class FlagByteStatus  extends ReceivedPacket{

    private byte status=0;

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if(lbytes!= null){
            int index = 3;
            status  = lbytes[index++];
        }
    }
}
