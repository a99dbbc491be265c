/*
 * Base of these protocol commands: holds the sequence number and ack flag, and reads and writes
 * the three-byte header of group id, message id and sequence that precedes each subclass body.
 */
package com.briritor.gh2.sdkkernel.protocol.command;

import com.briritor.kernel.protocol.BaseMessage;
import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.packet.CommandPacket;

public class BaseCommand extends BaseMessage {

    private int sequence;
    private boolean ack;

    public boolean getAck() {
        return ack;
    }
    public void setAck(boolean ack) {
        this.ack = ack;
    }
    public int getSequence() {
        return sequence;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public void encodeHeader(CommandPacket packet) {
        packet.payload.putByte((byte)getGroupId());
        packet.payload.putByte((byte)getMessageId());
        // Each value is cut to its low byte, e.g. sequence 300 is sent as 44.
        packet.payload.putByte((byte)getSequence());
    }

    @Override
    public void decodeHeader(PacketReader packet) {
        // Decoding rewinds so it always starts at the header.
        packet.rewind();
        setGroupId(packet.readByte()&0xff);
        setMessageId(packet.readByte()&0xff);
        setSequence(packet.readByte());
    }
}
