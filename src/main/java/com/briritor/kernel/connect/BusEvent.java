package com.briritor.kernel.connect;

import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.protocol.packet.CommandPacket;

import java.io.Serializable;

/**
 * One outgoing command: its ids, the frame to send and its retry state. An event with a timeout
 * above 0 waits for a reply matched on group, command id and seq; a plain one is resent every
 * timeout ms up to maxRetry times and then reported timed out, an urgent one (sync, sticks) is not
 * resent and only lets its late reply through until the timeout passes.
 */
public class BusEvent implements Serializable {
    private int groupId;
    private int cmdId;
    private int cmdValue;
    private byte reserved;
    private int index;
    private long timestamp;
    private boolean urgent;
    private byte[] payload;
    private byte[] rawData;
    private byte[] frame;
    private CommandPacket packet;
    private transient PersonalListener listener;
    private int timeout = 1000;
    private int maxRetry = 3;
    private int retryCount;
    private long lastSendTime;
    private int delay = 20;

    public int getGroupId() { return groupId; }
    public int getCmdSet() { return groupId; }
    public void setGroupId(byte groupId) { this.groupId = groupId & 0xFF; }
    public int getCmdId() { return cmdId; }
    public void setCmdId(int cmdId) { this.cmdId = cmdId & 0xFF; }
    /** The sequence: the frame header carries it and the reply returns it plus one. */
    public int getSeq() { return cmdValue; }
    public void setCmdValue(int cmdValue) { this.cmdValue = cmdValue; }
    public void setReserved(byte reserved) { this.reserved = reserved; }
    public void setIndex(int index) { this.index = index; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setUrgent(boolean urgent) { this.urgent = urgent; }

    public void setPayload(byte[] payload) { this.payload = payload; }
    public void setRawData(byte[] rawData) { this.rawData = rawData; }
    /** The plain command bytes, for logs. */
    public byte[] getRawCmd() { return rawData != null ? rawData : payload; }

    /** Takes the frame's header; the payload set earlier becomes the frame's payload. */
    public void setPacket(CommandPacket packet) {
        this.packet = packet;
        if (payload != null) {
            packet.payload.putBytes(payload);
        }
    }

    public void setFrame(byte[] frame) { this.frame = frame; }

    /** The bytes that go on the link. */
    public byte[] getData() {
        if (frame == null && packet != null) {
            frame = packet.getFrame();
        }
        return frame;
    }

    public byte[] toBytes() { return getData(); }

    public void setListener(PersonalListener listener) { this.listener = listener; }
    public PersonalListener getCallback() { return listener; }
    /** Handed to the reply packet when the reply is matched (CommandPacket.getListener). */
    public Object getUserData() { return listener; }

    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getMaxRetry() { return maxRetry; }
    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
    public long getLastSendTime() { return lastSendTime; }
    public void setLastSendTime(long lastSendTime) { this.lastSendTime = lastSendTime; }
    public boolean needsAck() { return timeout > 0; }
    public boolean checksExpiry() { return urgent; }
    /** Pause after writing this frame on a paced link (BLE), in ms. */
    public int getDelay() { return delay; }
    public void setDelay(int delay) { this.delay = delay; }
}
