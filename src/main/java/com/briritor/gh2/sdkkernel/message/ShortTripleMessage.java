/*
 * Holds three signed 16-bit parameters and sends them after the header in the order B, A, C;
 * unpack reads that same order back into the matching fields.
 */
package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * Message definition that holds three short values.
 * Used for messages containing three 16-bit values.
 */
public class ShortTripleMessage extends com.briritor.kernel.protocol.BaseMessage {
    private short paramA;
    private short paramB;
    private short paramC;

    public void setParamA(short paramA) {
        this.paramA = paramA;
    }

    public void setParamB(short paramB) {
        this.paramB = paramB;
    }

    public void setParamC(short paramC) {
        this.paramC = paramC;
    }

    /**
     * The getters return int, which widens the short with sign extension, so a stored -1 reads
     * back as -1 rather than 65535.
     */
    public int getParamA() {
        return paramA;
    }

    public int getParamB() {
        return paramB;
    }

    public int getParamC() {
        return paramC;
    }

    @Override
    public void pack(CommandPacket packet) {
        packHeader(packet);
        // Each parameter keeps its place only while pack and unpack list the three values in this
        // same order.
        packet.payload.putShort(paramB); // param2
        packet.payload.putShort(paramA); // param1
        packet.payload.putShort(paramC); // param3
    }

    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        super.unpack(packet);
        unpackHeader(packet);
        paramB = packet.getShort(); // param2
        paramA = packet.getShort(); // param1
        paramC = packet.getShort(); // param3
    }
}
