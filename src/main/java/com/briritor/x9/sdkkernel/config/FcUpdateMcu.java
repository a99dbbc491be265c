/*
 * Reads an update progress reply: after the base unpack, byte 54 of the packet data is the
 * progress, so the packet needs at least 55 bytes.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class FcUpdateMcu extends ReceivedPacket {

    byte progress;

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if (lbytes != null) {
            progress = lbytes[54];
        }
    }


    public byte getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "FcUpdateMcu{" +
                "progress=" + progress +
                '}';
    }
}
