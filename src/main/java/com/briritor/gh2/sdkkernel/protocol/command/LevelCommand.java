/*
 * Level command: encode writes the header and the level byte, while decode reads the level and
 * then a status byte, setting ack when it is 0.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class LevelCommand extends BaseCommand {

    private byte level;

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);
        setLevel(packet.readByte());
        setAck(packet.readByte() == 0);
    }

    @Override
    public void encode(CommandPacket packet) {
        encodeHeader(packet);
        packet.payload.putByte(level);
    }
}
