/*
 * Holds a set of control settings and writes them as a fixed fourteen-byte payload after the
 * header: four single bytes, four 16-bit values, then two more bytes. pack writes the fields in
 * wire order and unpack reads the same layout back, so the two methods must change together. Both
 * rocker bytes start at 100, the mode and bit bytes at 0, and the shorts at 0.
 */
package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

public class ControlSettingsMessage extends com.briritor.kernel.protocol.BaseMessage {
    private short courseX2;
    private byte followerMode = 0;
    private byte rockerVertical = 100;
    private byte rockerHorizontal = 100;
    private short courseX1;
    private short cabrageY1;
    private short cabrageY2;
    private byte rockerSetting = 0;
    private byte followerBits = 0;

    public ControlSettingsMessage() {
        super();
    }

    public void setRockerVertical(byte rockerVertical) {
        this.rockerVertical = rockerVertical;
    }

    public byte getRockerHorizontal() {
        return rockerHorizontal;
    }

    public void setRockerHorizontal(byte rockerHorizontal) {
        this.rockerHorizontal = rockerHorizontal;
    }

    public void setCourseX1(short courseX1) {
        this.courseX1 = courseX1;
    }

    public void setCourseX2(short courseX2) {
        this.courseX2 = courseX2;
    }

    public void setCabrageY1(short cabrageY1) {
        this.cabrageY1 = cabrageY1;
    }

    public short getCabrageY2() {
        return cabrageY2;
    }

    public void setCabrageY2(short cabrageY2) {
        this.cabrageY2 = cabrageY2;
    }

    public byte getRockerSetting() {
        return rockerSetting;
    }

    public void setRockerSetting(byte rockerSetting) {
        this.rockerSetting = rockerSetting;
    }

    public void setFollowerMode(byte followerMode) { this.followerMode = followerMode; }

    public byte getFollowerBits()
    {
        return followerBits;
    }

    public void setFollowerBits(byte followerBits)
    {
        this.followerBits = followerBits;
    }

    @Override
    public void pack(CommandPacket packet) {
        packHeader(packet);
        packet.payload.putByte(followerMode);
        packet.payload.putByte(rockerHorizontal);
        packet.payload.putByte(rockerVertical);
        // A fixed 100 fills the fourth byte on every send, whatever the fields hold; unpack reads
        // past this position without storing it.
        packet.payload.putByte((byte) 100);
        // courseX2 goes on the wire before courseX1, and unpack reads them in the same order, so
        // changing the order on only one side would swap the two values.
        packet.payload.putShort(courseX2);
        packet.payload.putShort(courseX1);
        packet.payload.putShort(cabrageY1);
        packet.payload.putShort(cabrageY2);
        // The last two bytes are written as the caller set them; followerBits is sent as one raw
        // byte, not built from separate flags here.
        packet.payload.putByte(rockerSetting);
        packet.payload.putByte(followerBits);
    }

    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        super.unpack(packet);
        unpackHeader(packet);
        // The reads mirror the pack layout byte for byte. The two unstored bytes still have to
        // be consumed, or the shorts that follow would be read misaligned. rockerVertical keeps
        // its previous value after unpack.
        followerMode = packet.getByte();
        rockerHorizontal = packet.getByte();
        // the next two bytes are read but not stored
        packet.getByte();
        packet.getByte();
        courseX2 = packet.getShort();
        courseX1 = packet.getShort();
        cabrageY1 = packet.getShort();
        cabrageY2 = packet.getShort();
        rockerSetting = packet.getByte();
        followerBits = packet.getByte();
    }
}
