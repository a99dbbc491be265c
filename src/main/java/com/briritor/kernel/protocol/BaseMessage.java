package com.briritor.kernel.protocol;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * Base of the gh2 messages and commands, written into and read from a CommandPacket payload.
 * pack/encode and unpack/decode are the same step under the two names the subclasses use:
 * pack calls encode and unpack calls decode; packHeader calls encodeHeader and unpackHeader calls
 * decodeHeader. The header written here is 6 bytes [groupId, messageId, rpt, version, cmdId,
 * commandType]; commands (BaseCommand) write their own 3-byte [groupId, messageId, seq].
 */
public class BaseMessage implements SdkMessage {
    private int groupId;
    private int messageId;
    private byte rpt;
    private byte version;
    private byte cmdId;
    private byte commandType;

    public void pack(CommandPacket packet) { encode(packet); }
    public void encode(CommandPacket packet) { }
    public void packHeader(CommandPacket packet) { encodeHeader(packet); }

    public void encodeHeader(CommandPacket packet) {
        packet.payload.putByte((byte) getGroupId());
        packet.payload.putByte((byte) getMessageId());
        packet.payload.putByte(getRpt());
        packet.payload.putByte(getVersion());
        packet.payload.putByte(getCmdId());
        packet.payload.putByte(getCommandType());
    }

    public void unpack(PacketReader packet) { decode(packet); }
    public void decode(PacketReader packet) { }
    public void unpackHeader(PacketReader packet) { decodeHeader(packet); }

    public void decodeHeader(PacketReader packet) {
        packet.rewind();
        setGroupId(packet.getByte() & 0xff);
        setMessageId(packet.getByte() & 0xff);
        setRpt(packet.getByte());
        setVersion(packet.getByte());
        setCmdId(packet.getByte());
        setCommandType(packet.getByte());
    }

    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    @Override
    public int getMsgType() { return getMessageId(); }
    public byte getRpt() { return rpt; }
    public void setRpt(byte rpt) { this.rpt = rpt; }
    public byte getVersion() { return version; }
    public void setVersion(byte version) { this.version = version; }
    public byte getCmdId() { return cmdId; }
    public void setCmdId(byte cmdId) { this.cmdId = cmdId; }
    public byte getCommandType() { return commandType; }
    public void setCommandType(byte commandType) { this.commandType = commandType; }
}
