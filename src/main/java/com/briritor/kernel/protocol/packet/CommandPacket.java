package com.briritor.kernel.protocol.packet;

import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.message.packet.PacketReader;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One frame of the device links (x9 over UDP, gh2 over BLE): a header, the payload buffer and the
 * checksum. getFrame() writes it and FrameParser reads it back. Layout, multi-byte fields
 * little-endian:
 * <pre>
 * off  len  field
 *  0    1   sync 0xA5
 *  1    1   sync 0x5A
 *  2    1   frameType            (x9 0x07)
 *  3    1   cmdId
 *  4    1   sourceId
 *  5    1   targetId
 *  6    1   flag
 *  7    1   version
 *  8    2   length   u16         (as the caller sets it; not the payload length)
 *  10   2   offset   u16
 *  12   2   seq      u16         (setValue writes it; getSeq/getSequence read it)
 *  14   1   type                 (1 = payload AES-encrypted; getEncryptFlag reads it)
 *  15   2   N        u16         payload length, at most MAX_PAYLOAD
 *  17   N   payload              (x9 [group, cmd, result, data...]; gh2 [group, msgId, ...])
 *  17+N 2   checksum u16         CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) of bytes 2..16+N
 * </pre>
 * A reply carries seq = request seq + 1; seq 0 marks a frame nobody asked for.
 */
public class CommandPacket implements Serializable {
    public static final int SYNC1 = 0xA5;
    public static final int SYNC2 = 0x5A;
    public static final int HEADER_SIZE = 17;
    public static final int MAX_PAYLOAD = 4096;

    private Header header = new Header();
    public PacketReader payload = new PacketReader();
    private transient Object userData;

    /** Header fields of one frame; all setters take int so byte arguments fit too. */
    public static class Header implements Serializable {
        int frameType, cmdId, sourceId, targetId, flag, version, length, offset, seq, type;

        public void setFrameType(int v) { frameType = v & 0xFF; }
        public void setCmdId(int v) { cmdId = v & 0xFF; }
        public void setSourceId(int v) { sourceId = v & 0xFF; }
        public void setTargetId(int v) { targetId = v & 0xFF; }
        public void setFlag(int v) { flag = v & 0xFF; }
        public void setVersion(int v) { version = v & 0xFF; }
        public void setLength(int v) { length = v & 0xFFFF; }
        public void setOffset(int v) { offset = v & 0xFFFF; }
        public void setValue(int v) { seq = v & 0xFFFF; }
        public void setType(int v) { type = v & 0xFF; }
        public int getSeq() { return seq; }
        public int getEncryptFlag() { return type; }
    }

    public Header getHeader() {
        return header;
    }

    public int getSequence() {
        return header.seq;
    }

    /** First payload byte: the group (x9 and gh2 payloads both start with it). */
    public int getGroupId() {
        return payload.size() > 0 ? payload.byteBuffer.get(0) & 0xFF : -1;
    }

    /** Second payload byte: the command / message id. */
    public int getMsgId() {
        return payload.size() > 1 ? payload.byteBuffer.get(1) & 0xFF : -1;
    }

    /** The listener of the request this reply was matched to (the queues copy it in). */
    public PersonalListener getListener() {
        return userData instanceof PersonalListener ? (PersonalListener) userData : null;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /** Writes the whole frame as laid out above. */
    public byte[] getFrame() {
        byte[] data = payload.toByteArray();
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE + data.length + 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) SYNC1).put((byte) SYNC2).put((byte) header.frameType).put((byte) header.cmdId)
                .put((byte) header.sourceId).put((byte) header.targetId).put((byte) header.flag)
                .put((byte) header.version).putShort((short) header.length).putShort((short) header.offset)
                .putShort((short) header.seq).put((byte) header.type).putShort((short) data.length).put(data);
        b.putShort((short) checksum(b.array(), 2, HEADER_SIZE - 2 + data.length));
        return b.array();
    }

    /** CRC-16/CCITT-FALSE of len bytes from off. */
    public static int checksum(byte[] bytes, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
