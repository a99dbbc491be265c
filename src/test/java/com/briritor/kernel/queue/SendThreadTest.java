/*
 * Tests a SendThread's resend loop under Robolectric's shadow clock. An enqueued event whose
 * timeout passes is resent through onSend up to its retry count, then reported once through
 * onSendTimeout and removed from pendingQueue. An acknowledge that matches group, command and
 * sequence removes the event, so it is neither resent nor timed out. The listener counts both
 * callbacks, and expire moves the clock until a count is reached. The thread is quit after each
 * test.
 */
package com.briritor.kernel.queue;

import android.os.SystemClock;

import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.callback.SendListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.protocol.packet.CommandPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendThreadTest {
    /**
     * Atomic because the send thread increments these counters while the test thread reads them.
     */
    private final AtomicInteger resent = new AtomicInteger();
    private final AtomicInteger timedOut = new AtomicInteger();
    private final SendThread thread = new SendThread(new SendListener() {
        @Override
        public void onSendTimeout(int cmdSet, int cmdId, BusEvent busEvent) {
            timedOut.incrementAndGet();
        }

        @Override
        public void onSend(BusEvent busEvent) {
            resent.incrementAndGet();
        }
    });

    @After
    public void tearDown() {
        thread.quit();
    }

    /**
     * Group 1, command 7, the given sequence and a 100 ms timeout. The send time is stamped with
     * the current uptime, so the first timeout counts from creation.
     */
    private static BusEvent event(int seq) {
        BusEvent e = new BusEvent();
        e.setGroupId((byte) 1);
        e.setCmdId(7);
        e.setCmdValue(seq);
        e.setTimeout(100);
        e.setLastSendTime(SystemClock.uptimeMillis());
        return e;
    }

    /**
     * Moves the clock past the timeout until the thread has acted on it. The clock moves again
     * while the counter waits, as the thread stamps the send time only after it counts.
     */
    private void expire(AtomicInteger counter, int expected) throws InterruptedException {
        // Each pass moves the clock 150 ms, past the 100 ms timeout, then sleeps 10 ms. After 300
        // passes (about 3 s real, 45 s of clock) it returns quietly and leaves the failure to the
        // caller's assert.
        for (int i = 0; i < 300 && counter.get() < expected; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(150));
            Thread.sleep(10);
        }
    }

    @Test
    public void resentUpToRetryCountThenTimedOut() throws Exception {
        BusEvent e = event(5);
        thread.start();
        thread.enqueue(e);
        // The retry count is the event's own getMaxRetry. Each resend is awaited and checked
        // before the next.
        for (int i = 1; i <= e.getMaxRetry(); i++) {
            expire(resent, i);
            assertEquals(i, resent.get());
        }
        assertEquals(0, timedOut.get());
        expire(timedOut, 1);
        assertEquals(1, timedOut.get());
        // The event leaves the queue just after its timeout is reported.
        for (int i = 0; i < 300 && !thread.pendingQueue.isEmpty(); i++) Thread.sleep(10);
        assertTrue(thread.pendingQueue.isEmpty());
    }

    @Test
    public void ackWithMatchingSeqStopsResending() throws Exception {
        PersonalListener listener = new PersonalListener() {
            public void onPersonalDataCallBack(int cmdSet, int cmdId, SdkMessage message) { }
            public void onPersonalSendTimeOut(int cmdSet, int cmdId, BusEvent message) { }
        };
        BusEvent e = event(9);
        e.setListener(listener);
        thread.enqueue(e);
        CommandPacket reply = new CommandPacket();
        // Sequence 8 does not match the queued 9, so this gives false. The matching call gives
        // true and puts the event's listener on the reply.
        assertEquals(false, thread.acknowledge(1, 7, 8, reply));
        assertTrue(thread.acknowledge(1, 7, 9, reply));
        assertSame(listener, reply.getListener());
        // Started after the ack: a pass that took the event before its removal may resend it once.
        thread.start();
        // Both counters should stay at 0, so each expire call runs all 300 passes, about 45 s of
        // clock time, before the asserts.
        expire(resent, 1);
        expire(timedOut, 1);
        assertEquals(0, resent.get());
        assertEquals(0, timedOut.get());
    }
}
