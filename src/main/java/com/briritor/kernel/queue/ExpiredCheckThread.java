/*
 * Background thread that keeps a deque of sent BusEvents and drops each once its timeout has
 * elapsed; acknowledge removes the one matching an incoming reply. enqueue and acknowledge run on
 * caller threads against the shared LinkedBlockingDeque while run sweeps it. No one is notified
 * when an item expires.
 */
package com.briritor.kernel.queue;

import android.os.SystemClock;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.packet.CommandPacket;

import java.util.concurrent.LinkedBlockingDeque;

public class ExpiredCheckThread extends Thread {
    private volatile boolean  running       = true;

    public LinkedBlockingDeque<BusEvent> pendingQueue  = new LinkedBlockingDeque<BusEvent>();

    final private int         waitInterval  = 500;

    public ExpiredCheckThread() {

    }

    public void enqueue(BusEvent msg) {
        pendingQueue.add(msg);
    }

    /**
     * Matches on set, id and sequence together, copies the pending event's user data onto the
     * reply packet, then removes the event. It returns false when nothing matches, for example a
     * reply arriving after its event expired.
     */
    public boolean acknowledge(int cmdSet, int cmdId, int cmdSeq, CommandPacket packet) {
        BusEvent msg = null;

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

    @Override
    public void run() {
        while (running) {
            if (!pendingQueue.isEmpty()) {

                // the last expired item in the queue is removed
                BusEvent msg = null;
                // While items are pending, the loop rescans at once without pausing. An item
                // expires when uptime minus its last send time reaches its timeout; for example,
                // one sent at 1000 with timeout 500 expires at uptime 1500.
                for (BusEvent item : pendingQueue) {

                    long diffTime = SystemClock.uptimeMillis() - item.getLastSendTime();
                    if (diffTime < item.getTimeout()) {
                        continue;
                    }

                        msg = item;

                }

                if (msg != null) {
                    pendingQueue.remove(msg);
                }
            } else {
                try {
                    // An empty queue sleeps 500 * 6 = 3000 ms; quit's interrupt cuts this short,
                    // and the loop then sees running false.
                    Thread.sleep(waitInterval * 6);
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
