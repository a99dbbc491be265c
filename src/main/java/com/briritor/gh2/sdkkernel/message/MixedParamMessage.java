package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * Message definition that contains mixed short and byte values.
 * In this case the message contains two short values and a byte value.
 */
public class MixedParamMessage extends com.briritor.kernel.protocol.BaseMessage {
    private short shortOne;
    private short shortTwo;
    private byte byteValue;

    public byte getByteValue() {
        return byteValue;
    }

    public void setByteValue(byte byteValue) {
        this.byteValue = byteValue;
    }

    public short getShortOne() {
        return shortOne;
    }

    public void setShortOne(short shortOne) {
        this.shortOne = shortOne;
    }

    public short getShortTwo() {
        return shortTwo;
    }

    public void setShortTwo(short shortTwo) {
        this.shortTwo = shortTwo;

    }

    @Override
    public void pack(CommandPacket packet) {
        // The payload after the header is five bytes: shortOne, shortTwo, then byteValue. There is
        // no unpack override here, so decoding is whatever BaseMessage provides.
        packHeader(packet);
        packet.payload.putShort(getShortOne());
        packet.payload.putShort(getShortTwo());
        packet.payload.putByte(getByteValue());
    }

}
