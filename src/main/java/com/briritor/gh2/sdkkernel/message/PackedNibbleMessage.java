/*
 * Decodes a four-byte payload into unsigned values and splits the first two bytes into low and
 * high four-bit halves. unpack reads the header, stores each byte masked to 0..255, then calls
 * splitNibbles, which needs the first two bytes already stored. Each getter and setter pair shares
 * one field whose name differs from the accessor's, so the accessor names describe the stored
 * value.
 */
package com.briritor.gh2.sdkkernel.message;

/**
 * Message of four bytes; the first two are also split into low and high nibbles.
 */
public class PackedNibbleMessage extends com.briritor.kernel.protocol.BaseMessage {
    private int byteOne;
    private int byteOneLow;
    private int byteOneHigh;
    private int byteTwo;
    private int byteTwoLow;
    private int byteTwoHigh;
    private int byteThree;
    private int byteFour;

    public PackedNibbleMessage() {
        super();
    }

    public int getByteOneHigh() {
        return byteOne;
    }

    public void setByteOneHigh(int byteOne) {
        this.byteOne = byteOne;
    }

    public int getByteTwoLow() {
        return byteThree;
    }

    public void setByteTwoLow(int byteThree) {
        this.byteThree = byteThree;
    }

    public int getByteTwoHigh() {
        return byteFour;
    }

    public void setByteTwoHigh(int byteFour) {
        this.byteFour = byteFour;
    }

    public int getByteOneLow() {
        return byteTwo;
    }

    public void setByteOneLow(int byteTwo) {
        this.byteTwo = byteTwo;
    }

    public int getByteTwo() {
        return byteTwoLow;
    }

    public void setByteTwo(int byteTwoLow) {
        this.byteTwoLow = byteTwoLow;
    }

    public int getByteOne() {
        return byteOneHigh;
    }

    public void setByteOne(int byteOneHigh) {
        this.byteOneHigh = byteOneHigh;
    }

    public void setByteThree(int byteThree) {
        this.byteTwoHigh = byteThree;
    }

    public void setByteFour(int byteFour) {
        this.byteOneLow = byteFour;
    }


    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        unpackHeader(packet);
        // Masking with 0xff turns a negative byte into 0..255; for example, -89 becomes 167.
        setByteOne(packet.getByte() & 0xff);
        setByteTwo(packet.getByte() & 0xff);
        setByteThree(packet.getByte() & 0xff);
        setByteFour(packet.getByte() & 0xff);
        splitNibbles();
    }

    /**
     * Split nibbles.
     */
    public void splitNibbles() {
        // For a first byte of 0xA7 (167), the low half is 7 and the high half, from >> 4 then &
        // 0xF, is 10; the second byte splits the same way.
        setByteOneLow(getByteOne() & 0xF);
        setByteOneHigh(getByteOne() >> 4 & 0xF);
        setByteTwoLow(getByteTwo() & 0xF);
        setByteTwoHigh(getByteTwo() >> 4 & 0xF);
    }
}
