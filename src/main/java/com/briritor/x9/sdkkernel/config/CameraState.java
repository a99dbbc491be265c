/*
 * Parses a one-byte camera state reply: after the base unpack, byte 3 of the packet data becomes
 * the status, and a null payload keeps the previous value.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class CameraState extends ReceivedPacket{

    private byte status;

    public CameraState() {
    }

    public byte getStatus() {
        return status;
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if(lbytes != null){
            status = lbytes[3];
        }
    }

}
