/*
 * Reads a power reply: byte 2 is the flag and byte 3 the status; the flag stays -1 until a
 * non-null packet is unpacked.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class PowerStatus extends ReceivedPacket{

    private byte flag=-1;
    private byte status;

    public byte getFlags() {
        return flag;
    }

    public byte getStatus() {
        return status;
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if(lbytes!= null){
            flag = lbytes[2];
            status  = lbytes[3];
        }
    }
}
