package com.briritor.kernel.packet;

import com.briritor.kernel.message.packet.PacketReader;
import com.briritor.kernel.protocol.message.SdkMessage;

/**
 * Base of the x9 replies: the plain payload [group, cmd, result, data...]. unpack() reads the
 * first three bytes; subclasses read their fields from getPacketData() after calling it.
 */
public class ReceivedPacket implements SdkMessage {
    private byte[] data;
    private int group;
    private int cmd;
    private byte result;
    private int seq;

    public void setData(byte[] data) { this.data = data; }
    public void setPayload(byte[] payload) { this.data = payload; }
    public byte[] getPayload() { return data; }
    public byte[] getPacketData() { return data; }
    public byte[] getContent() { return data; }

    public void unpack() throws Exception {
        if (data != null && data.length >= 3) {
            group = data[0] & 0xFF;
            cmd = data[1] & 0xFF;
            result = data[2];
        }
    }

    /** Filled by replies that are read field by field; the base reads nothing. */
    public void readFrom(PacketReader reader) {
    }

    public int getGroup() { return group; }
    public int getGroupId() { return group; }
    public int getCmd() { return cmd; }
    public int getCmdId() { return cmd; }
    public int getMsgId() { return cmd; }
    public void setMsgId(int msgId) { this.cmd = msgId & 0xFF; }
    @Override
    public int getMsgType() { return cmd; }
    /** The result byte (payload byte 2); 0 means success. */
    public int getResult() { return result; }
    public byte getStatus() { return result; }
    public int getErrorCode() { return result; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
}
