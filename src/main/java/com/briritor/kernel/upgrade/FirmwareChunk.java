package com.briritor.kernel.upgrade;

/**
 * One block of a firmware file: the bytes and how many of them are used.
 */
public class FirmwareChunk {
    public byte[] data;
    public int length;

    public FirmwareChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
