/*
 * Mode command: encode writes the header and the mode byte; decode reads the mode and then a
 * status byte that sets ack when it is 0.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class ModeCommand extends BaseCommand {


    /**
     * A fresh command encodes mode 1.
     */
    private byte mode = 1;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);
        setMode(packet.readByte());
        setAck(packet.readByte() == 0);
    }
    @Override
    public void encode(CommandPacket packet) {
        encodeHeader(packet);
        packet.payload.putByte(getMode());
    }
}
