/*
 * Command with a 16-bit code and raw bytes: encode writes the header, then the code plus one as a
 * short, then the payload. decode reads only the code and a status byte, setting ack when it is 0.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class PayloadCommand extends BaseCommand {

    private short code;
    private int index;
    private byte[] payload;

    public void setCode(int code) {
        this.code = (short)code;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
    @Override
    public void decode(PacketReader packet) {
        decodeHeader(packet);
        setCode(packet.readShort());
        setAck(packet.readByte() == 0);
    }
    @Override
    public void encode(CommandPacket packet) {
        encodeHeader(packet);
        // e.g. setCode(5) sends 6.
        packet.payload.putShort((short)(code+1));
        packet.payload.putBytes(payload);
    }
}
