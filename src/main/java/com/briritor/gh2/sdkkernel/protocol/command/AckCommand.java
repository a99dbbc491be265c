/*
 * Encodes only the header; decoding reads the header and one status byte, setting ack when it is
 * 0.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class AckCommand extends BaseCommand {

    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);
        setAck(packet.readByte() == 0);
    }
    @Override
    public void encode(CommandPacket packet) {
        encodeHeader(packet);
    }
}
