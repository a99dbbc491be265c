/*
 * Holds two signed bytes set by the caller and writes them after the header, paramA first and
 * paramB second.
 */
package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * Message carrying two bytes.
 */
public class TwoByteMessage extends com.briritor.kernel.protocol.BaseMessage {
    private byte paramA;
    private byte paramB;

    public byte getParamA() {
        return paramA;
    }

    public void setParamA(byte paramA) {
        this.paramA = paramA;
    }

    public byte getParamB() {
        return paramB;
    }

    public void setParamB(byte paramB) {
        this.paramB = paramB;
    }

    /**
     * Instantiates a new two byte message.
     */
    public TwoByteMessage() {
        super();
    }


    @Override
    public void pack(CommandPacket packet) {
        super.pack(packet);
        packHeader(packet);
        // The payload is these two bytes in this order; a receiver that reads paramB first would
        // get the two values swapped.
        packet.payload.putByte(getParamA());
        packet.payload.putByte(getParamB());
    }

}
