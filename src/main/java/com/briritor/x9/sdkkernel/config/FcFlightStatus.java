/*
 * Parses a flight status reply: a result code at offset 2 (0 marks success), a level at 3, then
 * two unsigned little-endian 16-bit values at 4–5 and 6–7.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class FcFlightStatus extends ReceivedPacket {

    private boolean success;

    private int code;
    private int level;
    private int valueA;
    private int valueB;

    public void setCode(int code) {
        this.code = code;
    }

    public int getState() {
        return level;
    }

    public int getMode() {
        return valueA;
    }

    public int getFlags() {
        return valueB;
    }


    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if (lbytes != null) {
            int index = 2;
            setCode(lbytes[index] & 0xff);
            if (code == 0) success = true;
            level = lbytes[++index] & 0xff;
            valueA = readShort(lbytes,++index);

            // readShort does not move index, so this step and the pre-increment below take it from
            // 4 to 6, past both bytes of the first value.
            index++;

            valueB = readShort(lbytes,++index);
        }
    }

    // 小端读取两个字节
    private int readShort(byte[] lbytes,int index){
        byte[] value = new byte[2];
        System.arraycopy(lbytes,index,value,0,value.length);
        int one = value[0]&0xFF;
        int two = value[1]&0xFF;
        two = two<<8;
        // Bytes 0x34, 0x12 give 0x1234 = 4660; results always lie in 0 to 65535.
        return  one|two;
    }

}
