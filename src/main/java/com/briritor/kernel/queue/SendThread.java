/*
 * Retransmission thread for pending BusEvents. run keeps scanning the deque and resends any item
 * whose timeout has elapsed through SendListener.onSend. Once the item's retry count reaches its
 * maximum, onSendTimeout is called and the item is dropped. acknowledge removes the item matching
 * a reply's set, id and sequence, so it is neither resent nor timed out. Listener callbacks run on
 * this thread.
 */
package com.briritor.kernel.queue;

import android.os.SystemClock;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.callback.SendListener;

import java.util.concurrent.LinkedBlockingDeque;

public class SendThread extends Thread {
    private volatile boolean  running       = true;

    public LinkedBlockingDeque<BusEvent> pendingQueue  = new LinkedBlockingDeque<BusEvent>();

    final private int waitInterval = 500;
    private   SendListener    listener;

    public SendThread(SendListener listener) {
        this.listener=listener;
    }

    public void enqueue(BusEvent msg) {
        pendingQueue.add(msg);
    }

    public boolean acknowledge(int cmdSet, int cmdId, int cmdSeq, CommandPacket packet) {
        BusEvent msg = null;

        // Search and removal happen under the deque's monitor, so concurrent acknowledge calls see
        // one another's removals.
        synchronized (pendingQueue) {
            for (BusEvent item : pendingQueue) {
                if (item.getCmdSet() == cmdSet && item.getCmdId() == cmdId && item.getSeq() == cmdSeq) {
                    msg = item;
                    break;
                }
            }

            if (msg != null) {
                packet.setUserData(msg.getUserData());
                pendingQueue.remove(msg);
                return true;
            }

            return false;
        }
    }

    @Override
    public void run() {
        while (running) {
            if (!pendingQueue.isEmpty()) {

                BusEvent msg = null;
                for (BusEvent item : pendingQueue) {

                    long diffTime = SystemClock.uptimeMillis() - item.getLastSendTime();
                    if (diffTime < item.getTimeout()) {
                        continue;
                    }

                    // With maxRetry 2 and a count starting at 0, the first two expiries resend and
                    // raise the count to 1, then 2. The third finds 2 >= 2 and times the item out,
                    // so it is sent three times in all.
                    int timeoutCount = item.getRetryCount();
                    if (timeoutCount >= item.getMaxRetry()) {
                        msg = item;
                        break;
                    } else {
                        timeoutCount++;
                        item.setRetryCount(timeoutCount);
                        listener.onSend(item);
                        // Resetting the last send time restarts this item's timeout window after
                        // each resend.
                        item.setLastSendTime(SystemClock.uptimeMillis());
                    }
                }

                // At most one item times out per pass, because the scan stops at the first; others
                // wait for later passes.
                if (msg != null) {
                    listener.onSendTimeout(msg.getCmdSet(),msg.getCmdId(),msg);
                    pendingQueue.remove(msg);
                }
            } else {
                try {
                    // Idle pause of 500 - 100 = 400 ms while nothing is pending.
                    Thread.sleep(waitInterval - 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void quit() {
        this.running = false;
        this.interrupt();
    }

}
