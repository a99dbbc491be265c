package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * The type Three byte message.
 */
public class ThreeByteMessage extends com.briritor.kernel.protocol.BaseMessage {
    /**
     * The Param a.
     */
    private byte paramA;
    /**
     * The Param b.
     */
    private byte paramB;
    /**
     * The Param c.
     */
    private byte paramC;

    /**
     * Gets param c.
     *
     * @return the param c
     */
    public byte getParamC() {
        return paramC;
    }

    @Override
    public void pack(CommandPacket packet) {
        // Nothing is written beyond what BaseMessage.pack produces. The three fields are only ever
        // assigned by unpack.
        super.pack(packet);
    }

    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        super.unpack(packet);
        unpackHeader(packet);
        // Three single bytes follow the header, in the order A, B, C. Only paramC can be read
        // back.
        paramA = packet.getByte();
        paramB = packet.getByte();
        paramC = packet.getByte();
    }
}
