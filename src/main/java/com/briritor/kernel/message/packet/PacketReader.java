/*
 * Holds a growable little-endian byte buffer: writes append at the buffer's position and grow it
 * as needed, while reads use absolute gets from a separate readIndex, so reading never moves the
 * write end. Serialization stores only the written bytes and rebuilds the buffer from them.
 */
package com.briritor.kernel.message.packet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The payload buffer of a CommandPacket, little-endian. Senders append with put*, receivers read
 * from the start with get* / read* (the same reads under both names); rewind() goes back to the
 * first byte. byteBuffer's position is the end of the written bytes.
 */
public class PacketReader implements Serializable {
    public transient ByteBuffer byteBuffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
    private int readIndex;

    /**
     * The buffer is transient, so only the bytes up to its position are written; readIndex goes
     * with the default fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] data = (byte[]) in.readObject();
        // Capacity is at least 64, and after put the position equals the restored length, so
        // size() matches it.
        byteBuffer = ByteBuffer.allocate(Math.max(64, data.length)).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(data);
    }

    private PacketReader ensure(int n) {
        if (byteBuffer.remaining() < n) {
            // Example: with capacity 64 and position 62, putFloat needs 4 bytes; the remaining 2
            // fall short, so the new capacity is max(128, 66) = 128.
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(byteBuffer.capacity() * 2, byteBuffer.position() + n))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // flip limits the copy to the written bytes, and bigger keeps that position.
            byteBuffer.flip();
            bigger.put(byteBuffer);
            byteBuffer = bigger;
        }
        return this;
    }

    public void putByte(byte b) { ensure(1).byteBuffer.put(b); }
    public void putShort(short s) { ensure(2).byteBuffer.putShort(s); }
    public void putFloat(float f) { ensure(4).byteBuffer.putFloat(f); }
    public void putBytes(byte[] bytes) { ensure(bytes.length).byteBuffer.put(bytes); }

    public int size() { return byteBuffer.position(); }

    public byte[] toByteArray() { return Arrays.copyOf(byteBuffer.array(), byteBuffer.position()); }

    public void rewind() { readIndex = 0; }

    public byte getByte() { return byteBuffer.get(readIndex++); }

    public short getShort() {
        short s = byteBuffer.getShort(readIndex);
        readIndex += 2;
        return s;
    }

    public float getFloat() {
        float f = byteBuffer.getFloat(readIndex);
        readIndex += 4;
        return f;
    }

    public byte readByte() { return getByte(); }
    public short readShort() { return getShort(); }

    /**
     * Fills dst byte by byte from readIndex; an empty array reads nothing.
     */
    public void readBytes(byte[] dst) {
        for (int i = 0; i < dst.length; i++) {
            dst[i] = getByte();
        }
    }
}
