package com.briritor.kernel.protocol.frame;

import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * Reads the frame laid out in CommandPacket one byte at a time, so frames may be split or joined
 * across reads. parseByte returns the packet on its last byte, or a packet that was recovered
 * earlier and is still waiting, and null otherwise; a frame whose checksum or length is bad is
 * dropped and the search for the sync bytes starts again right after the first sync byte of the
 * dropped frame. One re-scan may recover several frames: pollPending hands on the rest.
 */
public class FrameParser {
    private byte[] buf = new byte[CommandPacket.HEADER_SIZE + CommandPacket.MAX_PAYLOAD + 2];
    private int count;
    private int expected;
    private final java.util.ArrayDeque<CommandPacket> pending = new java.util.ArrayDeque<>();
    private boolean rescanning;

    public CommandPacket parseByte(int value) {
        if (!rescanning && !pending.isEmpty()) {
            rescanning = true;
            CommandPacket p = parseByte(value);
            rescanning = false;
            if (p != null) pending.add(p);
            return pending.poll();
        }
        buf[count++] = (byte) value;
        if (count == 1) {
            if (value != CommandPacket.SYNC1) count = 0;
            return null;
        }
        if (count == 2) {
            return value != CommandPacket.SYNC2 ? resync(1) : null;
        }
        if (count == CommandPacket.HEADER_SIZE) {
            int n = (buf[15] & 0xFF) | (buf[16] & 0xFF) << 8;
            if (n > CommandPacket.MAX_PAYLOAD) {
                return resync(1);
            }
            expected = CommandPacket.HEADER_SIZE + n + 2;
        }
        if (count < CommandPacket.HEADER_SIZE || count < expected) {
            return null;
        }
        int n = expected - CommandPacket.HEADER_SIZE - 2;
        int sum = (buf[expected - 2] & 0xFF) | (buf[expected - 1] & 0xFF) << 8;
        if (sum != CommandPacket.checksum(buf, 2, CommandPacket.HEADER_SIZE - 2 + n)) {
            return resync(1);
        }
        CommandPacket packet = new CommandPacket();
        CommandPacket.Header h = packet.getHeader();
        h.setFrameType(buf[2]);
        h.setCmdId(buf[3]);
        h.setSourceId(buf[4]);
        h.setTargetId(buf[5]);
        h.setFlag(buf[6]);
        h.setVersion(buf[7]);
        h.setLength(u16(8));
        h.setOffset(u16(10));
        h.setValue(u16(12));
        h.setType(buf[14]);
        for (int i = 0; i < n; i++) {
            packet.payload.putByte(buf[CommandPacket.HEADER_SIZE + i]);
        }
        count = 0;
        expected = 0;
        return packet;
    }

    /** Next frame that a re-scan recovered and parseByte has not returned yet, or null. */
    public CommandPacket pollPending() {
        return pending.poll();
    }

    private int u16(int i) {
        return (buf[i] & 0xFF) | (buf[i + 1] & 0xFF) << 8;
    }

    /** Drops the first `from` bytes and feeds the rest again, so a sync inside them is found. */
    private CommandPacket resync(int from) {
        byte[] rest = java.util.Arrays.copyOfRange(buf, from, count);
        count = 0;
        expected = 0;
        boolean outer = !rescanning;
        rescanning = true;
        for (byte b : rest) {
            CommandPacket p = parseByte(b & 0xFF);
            if (p != null) pending.add(p);
        }
        if (outer) rescanning = false;
        return outer ? pending.poll() : null;
    }
}
