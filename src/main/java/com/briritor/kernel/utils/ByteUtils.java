package com.briritor.kernel.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte helpers of the device links. Numbers are little-endian; strings end at the first zero byte.
 * ToastUtil, ByteStringUtils and ByteArrayFiller are this class under the names their callers use.
 */
public class ByteUtils {
    private static final SecureRandom random = new SecureRandom();

    public static short getShort(byte[] b, int offset) {
        return (short) getNumber(b, offset, 2);
    }

    public static int getInt(byte[] b, int offset) {
        return (int) getNumber(b, offset, 4);
    }

    /** Reads up to 8 bytes, fewer when the array ends first. */
    public static long getLong(byte[] b, int offset) {
        return getNumber(b, offset, Math.min(8, b.length - offset));
    }

    public static float getFloat(byte[] b, int offset) {
        return Float.intBitsToFloat(getInt(b, offset));
    }

    private static long getNumber(byte[] b, int offset, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = value << 8 | (b[offset + i] & 0xFF);
        }
        return value;
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] shortToByteArray(short value) {
        return shortToBytes(value);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static String getString(byte[] b) {
        return bytesToString(b, 0, b.length);
    }

    public static String bytesToString(byte[] b, int offset, int length) {
        int end = offset;
        while (end < offset + length && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** Pieces of at most size bytes, in order; each element is a byte[]. */
    public static Object[] splitBytes(byte[] data, int size) {
        List<byte[]> pieces = new ArrayList<>();
        for (int i = 0; i < data.length; i += size) {
            byte[] piece = new byte[Math.min(size, data.length - i)];
            System.arraycopy(data, i, piece, 0, piece.length);
            pieces.add(piece);
        }
        return pieces.toArray();
    }

    /** Lower-case hex without separators, e.g. of a digest. */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            sb.append(String.format("%02x", value & 0xFF));
        }
        return sb.toString();
    }

    /** Fills the buffer with random bytes, e.g. for a session key. */
    public void fill(byte[] buffer) {
        random.nextBytes(buffer);
    }
}
