package com.briritor.kernel.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Walks a firmware file block by block. The offset of a block is the device's start address plus
 * the bytes already acknowledged; nextChunk gives the current block until moveToNext passes it.
 */
public class StepTracker {
    private byte[] content = new byte[0];
    private int startAddress;
    private int blockSize;
    private long sentSize;

    /**
     * The checksum is the device's own; the file is sent as it is.
     */
    public void init(String path, int startAddress, int blockSize, int checksum) {
        this.startAddress = startAddress;
        this.blockSize = blockSize;
        sentSize = 0;
        File file = new File(path);
        content = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < content.length) {
                int n = in.read(content, read, content.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            content = new byte[0];
        }
    }

    public boolean isFinished() {
        return sentSize >= content.length;
    }

    public FirmwareChunk nextChunk() {
        int length = (int) Math.min(blockSize, content.length - sentSize);
        byte[] data = new byte[length];
        System.arraycopy(content, (int) sentSize, data, 0, length);
        return new FirmwareChunk(data, length);
    }

    public int getCurrentOffset() {
        return startAddress + (int) sentSize;
    }

    public void moveToNext() {
        sentSize = Math.min(sentSize + blockSize, content.length);
    }

    public long getTotalSize() {
        return content.length;
    }

    public long getSentSize() {
        return sentSize;
    }
}
