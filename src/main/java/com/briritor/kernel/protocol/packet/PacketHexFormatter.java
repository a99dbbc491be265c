/*
 * Formats bytes as two-digit uppercase hex pairs joined by single spaces; toHexString is another
 * name for toHex.
 */
package com.briritor.kernel.protocol.packet;

/**
 * Hex dumps of frames and payloads for logs: "A5 5A 07 ...".
 */
public class PacketHexFormatter {
    public static String toHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            // Masking with 0xF after the shift drops the sign of negative bytes, so (byte) 0xA5
            // gives the digits a and 5.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }
}
