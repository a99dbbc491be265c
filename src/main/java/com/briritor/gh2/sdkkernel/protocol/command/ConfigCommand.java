/*
 * Configuration command whose encoded and decoded layouts differ. encode writes the header and
 * then nine one-byte settings that have fixed defaults and no setters, so every encoded message
 * carries the same body. decode reads a one-byte offset, two shorts for sequence2 and length, and
 * three four-byte address arrays.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class ConfigCommand extends BaseCommand {


    private byte mode = 1;
    private byte flags = 1;
    private byte channel = 1;
    /**
     * Sent on the wire as the byte 0xF0.
     */
    private byte priority = -16;
    private byte enabled = 1;
    private byte reserved = 0;
    private byte type = 3;
    private byte subtype = 0;
    private byte code = 0;
    /**
     * The three arrays are filled in place by decode and returned without copying, so a caller
     * holding one sees later decodes and can change it.
     */
    private byte addressA[] = new byte[4];
    private byte addressB[] = new byte[4];
    private int sequence2;
    private byte addressC[] = new byte[4];
    private int length;
    private int offset;

    public byte getMode() {
        return mode;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getChannel() {
        return channel;
    }

    public byte getPriority() {
        return priority;
    }

    public byte getEnabled() {
        return enabled;
    }

    public byte getReserved() {
        return reserved;
    }

    public byte getType() {
        return type;
    }

    public byte getSubtype() {
        return subtype;
    }

    public byte getCode() {
        return code;
    }

    public byte[] getAddressA() {
        return addressA;
    }

    public byte[] getAddressB() {
        return addressB;
    }

    public byte[] getAddressC() {
        return addressC;
    }

    public int getSequence2() {
        return sequence2;
    }

    public void setSequence2(int sequence2) {
        this.sequence2 = sequence2;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void encode(CommandPacket packet) {
        encodeHeader(packet);
        // These nine body bytes follow the three header bytes in this order, twelve bytes in all.
        packet.payload.putByte(getMode());
        packet.payload.putByte(getFlags());
        packet.payload.putByte(getChannel());
        packet.payload.putByte(getPriority());
        packet.payload.putByte(getEnabled());
        packet.payload.putByte(getReserved());
        packet.payload.putByte(getType());
        packet.payload.putByte(getSubtype());
        packet.payload.putByte(getCode());
    }

    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);

        // Reads 1 + 2 + 2 + 3 × 4 = 17 body bytes after the header, 20 in all, in a different
        // order from the fields.
        setOffset(packet.readByte());
        // The shorts are widened to int when stored.
        setSequence2(packet.readShort());
        setLength(packet.readShort());
        addressA[0] = packet.readByte();
        addressA[1] = packet.readByte();
        addressA[2] = packet.readByte();
        addressA[3] = packet.readByte();

        addressB[0] = packet.readByte();
        addressB[1] = packet.readByte();
        addressB[2] = packet.readByte();
        addressB[3] = packet.readByte();

        addressC[0] = packet.readByte();
        addressC[1] = packet.readByte();
        addressC[2] = packet.readByte();
        addressC[3] = packet.readByte();
    }
}
