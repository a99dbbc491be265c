/*
 * Feeds encoded CommandPacket frames to a FrameParser one byte at a time and counts what comes
 * out. The cases are a whole frame, a frame split across two feeds, a frame after junk bytes, a
 * corrupt frame followed by a good one, and two frames inside the payload of a corrupt outer
 * frame. The frame helper builds its bytes with CommandPacket.getFrame, and feed collects every
 * packet the parser hands back, both returned and pending.
 */
package com.briritor.kernel.protocol.frame;

import com.briritor.kernel.protocol.packet.CommandPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FrameParserTest {

    /**
     * Every frame shares frame type 0x07, flag 2 and type 1; only the sequence (set through
     * setValue) and the payload differ.
     */
    private static byte[] frame(int seq, byte... payload) {
        CommandPacket p = new CommandPacket();
        p.getHeader().setFrameType(0x07);
        p.getHeader().setFlag(2);
        p.getHeader().setValue(seq);
        p.getHeader().setType(1);
        p.payload.putBytes(payload);
        return p.getFrame();
    }

    private static List<CommandPacket> feed(FrameParser parser, byte[] bytes) {
        List<CommandPacket> out = new ArrayList<>();
        for (byte b : bytes) {
            // as the dispatchers do: frames a re-scan recovered follow the one returned
            for (CommandPacket p = parser.parseByte(b & 0xFF); p != null; p = parser.pollPending()) {
                out.add(p);
            }
        }
        return out;
    }

    @Test
    public void frameComesBackWholeSplitAndAfterGarbage() {
        byte[] f = frame(1234, (byte) 4, (byte) 0x13, (byte) 0, (byte) 0xA5, (byte) 0x5A);
        FrameParser parser = new FrameParser();
        List<CommandPacket> got = feed(parser, f);
        assertEquals(1, got.size());
        CommandPacket p = got.get(0);
        assertEquals(1234, p.getHeader().getSeq());
        // The header flag written as 2 reads back as an encrypt flag of 1, and the first two
        // payload bytes read back as group id 4 and message id 0x13.
        assertEquals(1, p.getHeader().getEncryptFlag());
        assertEquals(4, p.getGroupId());
        assertEquals(0x13, p.getMsgId());
        assertArrayEquals(f, p.getFrame());

        // The same parser is reused here. The first 9 bytes give nothing and the rest give one
        // frame, so state carries over between feed calls and is left clear after a whole frame.
        int cut = 9;
        assertEquals(0, feed(parser, Arrays.copyOfRange(f, 0, cut)).size());
        assertEquals(1, feed(parser, Arrays.copyOfRange(f, cut, f.length)).size());

        byte[] garbage = {1, (byte) 0xA5, (byte) 0xA5, (byte) 0x5A, 7, (byte) 0xFF};
        byte[] both = Arrays.copyOf(garbage, garbage.length + f.length);
        System.arraycopy(f, 0, both, garbage.length, f.length);
        // The junk in front must cost nothing: exactly one packet comes back, byte for byte equal
        // to f.
        got = feed(parser, both);
        assertEquals(1, got.size());
        assertArrayEquals(f, got.get(0).getFrame());
    }

    @Test
    public void badChecksumIsDroppedAndNextFrameStillParsed() {
        byte[] bad = frame(1, (byte) 9, (byte) 50);
        // Flipping the low bit of the last byte makes the parser drop this frame, yet it must
        // still find the good frame right behind it.
        bad[bad.length - 1] ^= 0x01;
        byte[] good = frame(2, (byte) 9, (byte) 52);
        byte[] both = Arrays.copyOf(bad, bad.length + good.length);
        System.arraycopy(good, 0, both, bad.length, good.length);
        List<CommandPacket> got = feed(new FrameParser(), both);
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).getSequence());
        assertEquals(52, got.get(0).getMsgId());
    }

    @Test
    public void everyFrameInsideADroppedFrameComesBack() {
        byte[] one = frame(1, (byte) 9, (byte) 50);
        byte[] two = frame(2, (byte) 9, (byte) 52);
        byte[] inner = Arrays.copyOf(one, one.length + two.length);
        System.arraycopy(two, 0, inner, one.length, two.length);
        // The two good frames together form the payload of frame 3, whose last byte is then
        // corrupted. Both inner frames must come back, in order.
        byte[] outer = frame(3, inner);
        outer[outer.length - 1] ^= 0x01;
        List<CommandPacket> got = feed(new FrameParser(), outer);
        assertEquals(2, got.size());
        assertEquals(1, got.get(0).getSequence());
        assertEquals(2, got.get(1).getSequence());
    }
}
