/*
 * Parses a camera mode reply: after the base unpack, reads the two status bytes that follow the
 * three leading bytes, and exposes only the second of them.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class CameraModeStatus extends ReceivedPacket {

    private byte videoStatus;

    private byte photoStatus;

    /** The photo status (byte 4). */
    public byte getStatus() {
        return photoStatus;
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] receivedPkt = getPacketData();
        if(receivedPkt != null){
            int index = 3;
            videoStatus = receivedPkt[index++];
            photoStatus = receivedPkt[index++];
        }
    }
}
