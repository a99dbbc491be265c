/*
 * Holds a flight controller status reply with a 128-byte payload, two state bytes and a 16-bit
 * length. readFrom fills it from a PacketReader stream, and unpack fills it from raw packet bytes.
 * Both paths write into the same payload array, which getPayload hands out directly, so callers
 * see later overwrites.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.utils.ToastUtil;

public class FcStatusMsg extends ReceivedPacket {

    private byte[] payload = new byte[128];
    private byte stateA;
    private byte stateB;
    private short length;

    private byte headerByte;

    public byte[] getPayload() {
        return payload;
    }

    public byte getStateA() {
        return stateA;
    }

    public byte getStateB() {
        return stateB;
    }

    public short getLength() {
        return length;
    }

    /**
     * 依次读取包头、128字节的payload及状态字段
     *
     * @param reader
     */
    @Override
    public void readFrom(PacketReader reader) {
        setSeq(reader.readByte());

        setMsgId(reader.readByte());

        headerByte = reader.readByte();
        reader.readBytes(payload);
        stateA = reader.readByte();
        stateB = reader.readByte();
        length = reader.readShort();
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if (lbytes != null) {
            // The payload spans offsets 3 to 130, the state bytes sit at 131 and 132, and the
            // length sits at 133–134, so the packet needs at least 135 bytes.
            System.arraycopy(lbytes,3,payload,0,payload.length);
            int index = 3+payload.length;
            stateA = lbytes[index];
            index++;
            stateB = lbytes[index];
            index++;
            // The length bytes are swapped: offset 133 goes to position 1 and 134 to position 0
            // before ToastUtil.getShort reads them.
            byte[] lengthbytes = new byte[2];
            lengthbytes[1] = lbytes[index];
            index++;
            lengthbytes[0] = lbytes[index];
            length = ToastUtil.getShort(lengthbytes,0);
        }
    }
}
