/*
 * Parses a result reply: the unsigned byte at offset 2 becomes the code, and a code of 0 sets
 * success.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class FlagStatus extends ReceivedPacket {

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
            index++;
            // Copies the 81 bytes after the code, so the packet needs at least 84 bytes or unpack
            // throws.
            byte[] datas = new byte[81];
            System.arraycopy(lbytes, index, datas, 0, datas.length);

        }
    }
}
