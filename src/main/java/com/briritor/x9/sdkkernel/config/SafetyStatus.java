/*
 * Parses a result reply whose only field is the unsigned code at offset 2; a code of 0 sets
 * success, which starts false.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class SafetyStatus extends ReceivedPacket {

    private boolean success;

    private int code;


    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if (lbytes != null) {

            int index = 2;
            setCode(lbytes[index] & 0xff);
            if (code == 0) success = true;
        }
    }
}
