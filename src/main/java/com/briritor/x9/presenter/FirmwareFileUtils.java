package com.briritor.x9.presenter;

import com.briritor.kernel.upgrade.FirmwareChunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A firmware file for the OTA updaters: read whole, then cut into chunks of a fixed size (the
 * last one shorter).
 */
public class FirmwareFileUtils {

    /** The file's bytes; empty when it can't be read. */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        byte[] content = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            for (int n; read < content.length && (n = in.read(content, read, content.length - read)) > 0; ) {
                read += n;
            }
            return read == content.length ? content : Arrays.copyOf(content, read);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static List<FirmwareChunk> split(byte[] bytes, int size) {
        List<FirmwareChunk> chunks = new ArrayList<>();
        for (int off = 0; off < bytes.length; off += size) {
            byte[] data = Arrays.copyOfRange(bytes, off, Math.min(bytes.length, off + size));
            chunks.add(new FirmwareChunk(data, data.length));
        }
        return chunks;
    }
}
