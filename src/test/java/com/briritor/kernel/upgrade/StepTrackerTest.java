/*
 * Checks StepTracker walking a 10-byte file in 4-byte blocks from base offset 0x8000. The blocks
 * are {1..4} at 0x8000, {5..8} at 0x8004, and {9,10} at 0x8008, the last cut to the 2 bytes left.
 * The tracker is then finished, with both sent and total size at 10. It runs on plain JUnit, with
 * the file in a temporary folder.
 */
package com.briritor.kernel.upgrade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StepTrackerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void walksTheFileBlockByBlock() throws Exception {
        File file = folder.newFile("fw.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
        StepTracker tracker = new StepTracker();
        // Arguments are path, base offset 0x8000, block size 4, and 0 for the last argument.
        tracker.init(file.getPath(), 0x8000, 4, 0);
        int[] offsets = {0x8000, 0x8004, 0x8008};
        byte[][] blocks = {{1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10}};
        for (int i = 0; i < 3; i++) {
            assertFalse(tracker.isFinished());
            // getCurrentOffset is read after nextChunk and before moveToNext, so it is the offset
            // of the chunk just returned.
            FirmwareChunk chunk = tracker.nextChunk();
            assertEquals(offsets[i], tracker.getCurrentOffset());
            assertArrayEquals(blocks[i], chunk.data);
            assertEquals(blocks[i].length, chunk.length);
            tracker.moveToNext();
        }
        assertTrue(tracker.isFinished());
        assertEquals(10, tracker.getSentSize());
        assertEquals(10, tracker.getTotalSize());
    }
}
