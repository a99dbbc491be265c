/*
 * Drives the Bluetooth link of a gh2 session: events given to send or enqueue are taken one at a
 * time by a writer thread, registered for acknowledgement and then handed to the
 * DataReceiveListener. Plain events that need a reply are tracked by the SendThread and urgent
 * ones by the ExpiredCheckThread, and both call back here through onSend and onSendTimeout.
 * Incoming bytes go to the PacketDispatcher, which calls matches2 and matches to clear a pending
 * event. The calls go in this order: setDevice, then start, then startSending, and close undoes
 * all of it only once.
 */
package com.briritor.kernel.connect.transport;

import android.bluetooth.BluetoothDevice;

import com.briritor.kernel.callback.FilterCallback;
import com.briritor.kernel.callback.MatchCallback;
import com.briritor.kernel.callback.SendListener;
import com.briritor.kernel.callback.bluetooth.DataReceiveListener;
import com.briritor.kernel.connect.BleDevice;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.connect.PacketDispatcher;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.net.BaseClient;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.queue.ExpiredCheckThread;
import com.briritor.kernel.queue.SendThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Bluetooth twin of UdpClient. start() opens the session; startSending() starts the writer
 * thread, sends the start message and reports the session ready. Each frame goes to the writer as
 * onDataReceived(group, cmdId, frame, delay ms); received bytes go to the dispatcher, whose
 * replies are matched against the retry and expiry queues as on the UDP link.
 */
public class BleTransport extends BaseClient implements SendListener, MatchCallback, FilterCallback {
    private final DataReceiveListener writer;
    private final PacketDispatcher handler;
    /**
     * Events waiting for the writer thread; the queue is unbounded, so offer never blocks or
     * fails.
     */
    private final LinkedBlockingQueue<BusEvent> queue = new LinkedBlockingQueue<BusEvent>();
    private BusEvent startMessage;
    private BleDevice device;
    private SendThread primaryChannel;
    private ExpiredCheckThread secondaryChannel;
    private Thread writerThread;
    private volatile boolean running;

    public BleTransport(DataReceiveListener writer, PacketDispatcher handler) {
        this.writer = writer;
        this.handler = handler;
    }

    public void setStartMessage(BusEvent startMessage) { this.startMessage = startMessage; }

    /**
     * Must run before start(), or the session is opened with a null address.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = new BleDevice(device.getName(), device.getAddress());
    }

    public BleDevice getDevice() { return device; }

    public void start() {
        // Set first, so that enqueue accepts events and the writer loop keeps running once it
        // starts.
        running = true;
        primaryChannel = new SendThread(this);
        secondaryChannel = new ExpiredCheckThread();
        handler.setCallback(this);
        handler.setInterceptor(this);
        primaryChannel.start();
        secondaryChannel.start();
        SessionManager.getInstance().open(this, device != null ? device.getAddress() : null);
    }

    public void startSending() {
        writerThread = new Thread("BleTransport") {
            @Override
            public void run() {
                while (running) {
                    try {
                        BusEvent event = queue.take();
                        // Stamped before the event joins a pending queue, so its timeout counts
                        // from this write.
                        event.setLastSendTime(android.os.SystemClock.uptimeMillis());
                        if (event.needsAck()) {
                            // Registered before the write so that a quick reply can already be
                            // matched; events with a timeout of 0 or less are written once and
                            // never tracked.
                            if (event.checksExpiry()) secondaryChannel.enqueue(event);
                            else primaryChannel.enqueue(event);
                        }
                        write(event);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        writerThread.start();
        if (startMessage != null) {
            // Goes through the same queue, so it is written after any event queued since start().
            enqueue(startMessage);
        }
        SessionManager.getInstance().sendState(1);
    }

    private void write(BusEvent event) {
        byte[] frame = event.getData();
        // getData builds and caches the frame from the packet; an event with neither a frame nor a
        // packet is dropped without a write.
        if (frame != null) {
            writer.onDataReceived(event.getGroupId(), event.getCmdId(), frame, event.getDelay());
        }
    }

    public void receive(byte[] bytes) {
        if (bytes != null) handler.handleBytes(bytes);
    }

    public void stop() {
        close();
    }

    @Override
    public void enqueue(BusEvent busEvent) {
        if (running) queue.offer(busEvent);
    }

    @Override
    public void cancel(BusEvent event) {
        queue.remove(event);
        if (primaryChannel != null) primaryChannel.pendingQueue.remove(event);
        if (secondaryChannel != null) secondaryChannel.pendingQueue.remove(event);
    }

    @Override
    public void close() {
        if (!running) return;
        running = false;
        // Interrupting ends the writer's blocking take.
        if (writerThread != null) writerThread.interrupt();
        primaryChannel.quit();
        secondaryChannel.quit();
        if (device != null) device.setConnected(false);
        // Only closes the session while it still holds this transport, so a transport that was
        // replaced does not end the session of the one that replaced it.
        if (SessionManager.getInstance().getConnection() == this) {
            SessionManager.getInstance().close();
        }
    }

    @Override
    public boolean isRunning() { return running; }

    @Override
    public void onSend(BusEvent busEvent) { write(busEvent); }

    @Override
    public void onSendTimeout(int cmdSet, int cmdId, BusEvent ev) {
        // Without a listener the timeout goes to MessageDispatcher.dispatchTimeout; otherwise it
        // is posted for the event's own listener.
        if (ev.getCallback() == null) {
            MessageDispatcher.getInstance().dispatchTimeout(cmdSet, cmdId, ev);
        } else {
            MessageDispatcher.getInstance().postTimeout(cmdSet, cmdId, ev, ev.getCallback());
        }
    }

    @Override
    public boolean matches2(int cmdSet, int cmdId, int seq, CommandPacket packet) {
        // Replies are checked against the retry channel here and against the expiry channel in
        // matches; before start() both return false.
        return primaryChannel != null && primaryChannel.acknowledge(cmdSet, cmdId, seq, packet);
    }

    @Override
    public boolean matches(int cmdSet, int cmdId, int seq, CommandPacket packet) {
        return secondaryChannel != null && secondaryChannel.acknowledge(cmdSet, cmdId, seq, packet);
    }
}
