/*
 * Toggle command: encode writes the header, an enabled byte and a level byte. decode reads the
 * header, skips one byte without storing it, and sets ack when the following byte is 0.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class ToggleCommand extends BaseCommand {

    private byte enabled;
    private byte level;

    public void setEnabled(byte enabled) {
        this.enabled = enabled;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    @Override
    public void encode(CommandPacket packet) {
        encodeHeader(packet);

        packet.payload.putByte(enabled);
        packet.payload.putByte(level);
    }

    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);
        packet.readByte();
        setAck(packet.readByte() == 0);
    }
}
