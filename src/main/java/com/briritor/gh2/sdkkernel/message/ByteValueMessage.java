/*
 * Carries one signed byte value, 100 until set, written after the header and followed by a zero
 * reserved byte; unpack reads the same two bytes back, keeping the first and discarding the
 * second.
 */
package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

public class ByteValueMessage extends com.briritor.kernel.protocol.BaseMessage
{
    private byte value = 100;

    public void setValue(byte value) {
        this.value = value;
    }

    @Override
    public void pack(CommandPacket packet) {
        packHeader(packet);
        packet.payload.putByte(value);
        packet.payload.putByte((byte) 0); //reserved
    }

    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        super.unpack(packet);
        unpackHeader(packet);
        value = packet.getByte();
        packet.getByte(); //reserved
    }
}
