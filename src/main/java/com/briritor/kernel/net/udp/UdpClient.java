/*
 * Runs a UDP session with one remote host over a DatagramSocket supplied by the caller, once
 * startThreads() has begun its worker threads. Outgoing BusEvents go through enqueue() into a
 * deque. DispatchThread takes them in order, registers those that need an acknowledgement with one
 * of two pending channels, and sends the data as one datagram or in pieces. ReceiveThread passes
 * each incoming datagram to the PacketDispatcher, which calls back matches or matches2 to settle
 * acknowledgements. TimeoutWatchdog closes everything once no datagram has arrived for over 3
 * seconds, and close() stops every thread and the socket.
 */
package com.briritor.kernel.net.udp;

import android.os.SystemClock;

import com.briritor.kernel.net.BaseClient;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.connect.PacketDispatcher;
import com.briritor.kernel.callback.FilterCallback;
import com.briritor.kernel.callback.MatchCallback;
import com.briritor.kernel.callback.SendListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.queue.ExpiredCheckThread;
import com.briritor.kernel.queue.SendThread;
import com.briritor.kernel.protocol.packet.CommandPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class UdpClient extends BaseClient implements SendListener,MatchCallback,FilterCallback {
    private DatagramSocket socket = null;
    private DatagramPacket receivePacket = null;
    private UdpConfig config;
    private volatile boolean running = true;
    private PacketDispatcher listener;
    /**
     * receive() cuts any datagram longer than 1024 bytes to this size, so the excess never reaches
     * the listener.
     */
    private byte[] receiveBuffer  =  new  byte[ 1024 ]; //存储接收的DatagramPacket

    InetAddress remoteAddress = null;
    private ReceiveThread receiveThread;
    private DispatchThread dispatchThread;
    public  LinkedBlockingDeque<Object> queue = new LinkedBlockingDeque<Object>();
    /**
     * Guarded by the queue's monitor: the dispatcher sets it before it sleeps, and enqueue clears
     * it, so awaitOrSignal can tell whether a thread is parked.
     */
    boolean  waiting = false;
    private long lastActivityTime;
    private TimeoutWatchdog watchdog;
    private SendThread primaryChannel;
    private ExpiredCheckThread secondaryChannel;

    public UdpClient(DatagramSocket  client,UdpConfig config, PacketDispatcher listener) throws UnknownHostException {
        this.config = config;
        this.listener = listener;
        this.socket=client;
        // One packet and buffer serve every receive; the listener gets a copy of the received
        // bytes only.
        receivePacket  =  new  DatagramPacket(receiveBuffer,  receiveBuffer.length);
        // The host is resolved only once, here, so later changes to the config's host do not
        // redirect sends. An unknown host fails the constructor with UnknownHostException.
        remoteAddress = InetAddress.getByName(this.config.getHost());
    }

    @Override
    public void onSend(BusEvent busEvent) {
        sendChunked(busEvent);
    }
    @Override
    public void onSendTimeout(int receiver, int sender, BusEvent ev) {
        // A timeout without a callback goes to the dispatcher's general path; otherwise the
        // event's own callback is passed on to postTimeout.
        if (ev.getCallback() == null) {
            MessageDispatcher.getInstance().dispatchTimeout(receiver, sender, ev);
        } else {
            MessageDispatcher.getInstance().postTimeout(receiver, sender,
                    ev,ev.getCallback());
        }
    }

    @Override
    public boolean matches2(int receiver, int receiverCompId, int seqNumb, CommandPacket commandPacket) {
        // Returns false until startThreads() has created the channel; after that the SendThread
        // decides whether this reply settles one of its pending events.
        boolean result = (primaryChannel==null? false : primaryChannel.acknowledge(receiver, receiverCompId, seqNumb,commandPacket));
        return  result;
    }

    @Override
    public boolean matches(int receiver, int receiverCompId, int seqNumb, CommandPacket commandPacket) {
        // The same check for the expiry-checking channel, which close() also sets back to null, so
        // replies that arrive after closing are not matched.
        boolean result = (secondaryChannel==null? false : secondaryChannel.acknowledge(receiver, receiverCompId, seqNumb,commandPacket));
        return  result;
    }

    public  void sendChunked(BusEvent busEvent)
    {
        // A payload of exactly 1024 bytes already takes the splitting path; each piece returned by
        // splitBytes goes out as its own datagram.
        if (busEvent.getData().length>=1024){
            Object[] objects = com.briritor.kernel.utils.ToastUtil.splitBytes(busEvent.getData(), 1024);
            for (Object o : objects) {
                sendDatagram((byte[]) o);
            }
        }else {
            sendDatagram(busEvent.getData());
        }

    }
    /**
     * Handoff on queue's monitor: a caller finding the queue empty waits, the next one wakes it.
     * So the dispatcher sleeps on an empty queue until enqueue signals; enqueue only signals and
     * never waits.
     */
    public void awaitOrSignal() {
        synchronized(queue)
        {
            if (this.waiting) {
                this.waiting = false;
                queue.notify();
            } else {
                this.waiting = true;
                try {
                    if (queue.isEmpty()) {
                        this.queue.wait();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void sendDatagram(byte[] buffer){
        try {
            // Every datagram goes to the address resolved in the constructor and the configured
            // port. A send failure is only printed, and the caller is not told.
            DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, remoteAddress, config.getPort());
            socket.send(sendPacket);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * The pending channels and listener callbacks are in place before the dispatcher and receiver
     * start, so the first event and reply find them. refreshActivity() runs before the watchdog
     * starts: with lastActivityTime still 0, the first check would see roughly the whole epoch in
     * milliseconds, far over 3000, and close at once.
     */
    public void startThreads() {
        receiveThread = new ReceiveThread();
        dispatchThread = new DispatchThread();
        primaryChannel = new SendThread(this);
        secondaryChannel = new ExpiredCheckThread();
        watchdog= new TimeoutWatchdog();
        listener.setCallback((MatchCallback) this);
        listener.setInterceptor((FilterCallback) this);
        primaryChannel.start();
        secondaryChannel.start();
        refreshActivity();
        watchdog.start();
        receiveThread.start();
        dispatchThread.start();
    }

    @Override
    public void close() {
         // Clearing running first makes the receive and dispatch loops exit at their next check.
         // The interrupts wake a dispatcher that waits on the queue, and closing the socket
         // unblocks a pending receive(), which throws and then sees running false.
         running = false;
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        if (dispatchThread != null) {
            dispatchThread.interrupt();
        }
        if (primaryChannel != null) {
            primaryChannel.quit();
        }

        if (watchdog != null) {
            watchdog.shutdown();
        }
        if (secondaryChannel!=null){
            secondaryChannel.quit();
            secondaryChannel=null;
        }
        if (socket != null) {
            socket.close();
        }
        SessionManager.getInstance().close();
    }

    @Override
    public void enqueue(BusEvent busEvent) {
        try {
            // The offer waits at most the event's own timeout, in milliseconds. Clearing waiting
            // and waking all waiters lets a dispatcher parked in awaitOrSignal pick the event up.
            queue.offer(busEvent, busEvent.getTimeout(), TimeUnit.MILLISECONDS) ;
            synchronized (queue) {
                waiting = false;
                queue.notifyAll();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void cancel(BusEvent busEvent) {
        // Removes the event wherever it sits: still waiting to be sent, or already sent and
        // waiting for an acknowledgement in either channel.
        queue.remove(busEvent);
        if (primaryChannel != null) primaryChannel.pendingQueue.remove(busEvent);
        if (secondaryChannel != null) secondaryChannel.pendingQueue.remove(busEvent);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    class ReceiveThread extends  Thread{
        @Override
        public void run () {
            while (running) {
                try {
                    socket.receive(receivePacket);
                    // Any received datagram counts as activity for the watchdog, whatever its
                    // contents.
                    refreshActivity();
                    if (listener != null) {
                        listener.handleBytes(Arrays.copyOf(receivePacket.getData(), receivePacket.getLength()));
                    }
                } catch (IOException e) {
                    // Errors are printed and the loop goes on while running holds; this is also
                    // how it ends after close() shuts the socket.
                    e.printStackTrace();
                }
            }
        }

    }

    private class DispatchThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                if (!queue.isEmpty()) {
                    BusEvent busEvent = (BusEvent) queue.poll();
                    if (busEvent != null) {
                        // The send time uses the uptime clock, not the wall clock that the
                        // watchdog uses.
                        long millis = SystemClock.uptimeMillis();
                        busEvent.setLastSendTime(millis);
                        // Events that need an acknowledgement are handed to a pending channel
                        // before the bytes go out, so a reply that comes back at once can already
                        // be matched. Events with checksExpiry() go to the ExpiredCheckThread, and
                        // the others go to the SendThread.
                        if (busEvent.needsAck()) {
                            if (!busEvent.checksExpiry()) {
                                primaryChannel.enqueue(busEvent);
                            } else {
                                secondaryChannel.enqueue(busEvent);
                            }
                        }
                        sendChunked(busEvent);
                   }
                }else{
                    awaitOrSignal();
                }
            }
        }
    }
    public void refreshActivity() {
        lastActivityTime = System.currentTimeMillis();
    }
    /**
     * Checks once a second how long ago the last datagram arrived. For example, a last receive at
     * 10000 ms and a current time of 13001 ms gives 3001, which is over the limit, so close()
     * runs; close() calls shutdown() on this same watchdog, and its interrupt ends the sleep and
     * the loop.
     */
    public class TimeoutWatchdog extends Thread {
        /** Determines whether this watchdog should be terminated. */

        private volatile boolean running = true;

        /**
         * Interrupting wakes the one-second sleep, so the loop sees running false without delay.
         * This running is the watchdog's own field and shadows the client's flag.
         */
        public void shutdown()
        {
            running = false;

            interrupt();
        }
        @Override
        public void run()
        {
            while (running) {
                long lastTransmit 	= System.currentTimeMillis() - lastActivityTime;

                // Nothing received for more than 3 seconds, close connection
                if (lastTransmit > 3000) {
                    close();
                }

                // Sleep the thread for 1 second.
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
