package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.message.packet.PacketWriter;

public class AckCommand extends BaseCommand {

    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);
        setAck(packet.readByte()==0?true:false);
    }
    @Override
    public void encode(PacketWriter packet) {
        // Sends the header alone, with no payload.
        encodeHeader(packet);
    }
}
