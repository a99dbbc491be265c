/*
 * Drives a UDP client end to end against a loopback socket that plays the device. A frame enqueued
 * on the client reaches the device socket and parses back with its sequence. A reply sent from
 * that socket reaches the handler as a parsed packet. After a spell of silence, the session
 * reports disconnected and the client is no longer running. The handler runs each received byte
 * through its own FrameParser and queues every finished packet, so the test thread can block on
 * that queue while the client's threads fill it.
 */
package com.briritor.kernel.net.udp;

import com.briritor.kernel.callback.FilterCallback;
import com.briritor.kernel.callback.MatchCallback;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.connect.PacketDispatcher;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.frame.FrameParser;
import com.briritor.kernel.protocol.packet.CommandPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UdpClientTest {

    @Test
    public void exchangesFrameAndClosesAfterSilence() throws Exception {
        MessageDispatcher.init();
        SessionManager.warmUp();
        final LinkedBlockingQueue<CommandPacket> received = new LinkedBlockingQueue<>();
        PacketDispatcher handler = new PacketDispatcher() {
            final FrameParser parser = new FrameParser();
            public void handleBytes(byte[] data) {
                for (byte b : data) {
                    // parseByte takes an int, and the mask turns a signed byte such as -91 into
                    // 165, so the parser only ever sees 0..255.
                    CommandPacket p = parser.parseByte(b & 0xFF);
                    // parseByte gives null until a frame is complete. The blocking queue lets the
                    // test thread's poll wait for an add made on the client's receive path.
                    if (p != null) received.add(p);
                }
            }
            public void setCallback(MatchCallback callback) { }
            public void setInterceptor(FilterCallback interceptor) { }
        };
        // Port 0 takes any free loopback port, and that port number goes into the config as the
        // client's target. The 3000 ms timeout makes receive throw SocketTimeoutException instead
        // of hanging when nothing is sent.
        DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        device.setSoTimeout(3000);
        UdpConfig config = new UdpConfig();
        config.setIp("127.0.0.1");
        config.setPort(device.getLocalPort());
        UdpClient client = new UdpClient(new DatagramSocket(), config, handler);
        client.startThreads();
        SessionManager.getInstance().open(client, "udp");

        CommandPacket out = new CommandPacket();
        out.getHeader().setValue(41);
        out.payload.putBytes(new byte[]{1, 7, 0});
        BusEvent event = new BusEvent();
        event.setUrgent(true);
        event.setFrame(out.getFrame());
        client.enqueue(event);

        DatagramPacket dp = new DatagramPacket(new byte[1024], 1024);
        device.receive(dp);
        FrameParser parser = new FrameParser();
        CommandPacket atDevice = null;
        // Only the first getLength bytes of the 1024-byte buffer belong to the datagram. The last
        // packet the parser completes is kept.
        for (int i = 0; i < dp.getLength(); i++) {
            CommandPacket p = parser.parseByte(dp.getData()[i] & 0xFF);
            if (p != null) atDevice = p;
        }
        assertNotNull(atDevice);
        assertEquals(41, atDevice.getSequence());

        CommandPacket reply = new CommandPacket();
        reply.getHeader().setValue(42);
        reply.payload.putBytes(new byte[]{1, 7, 0, 5});
        byte[] r = reply.getFrame();
        // The reply goes back to the address the datagram came from, which is the client's own
        // socket.
        device.send(new DatagramPacket(r, r.length, dp.getSocketAddress()));
        // Waits at most 3 seconds and yields null on timeout, so a lost reply fails the next
        // assert instead of blocking.
        CommandPacket back = received.poll(3, TimeUnit.SECONDS);
        assertNotNull(back);
        assertEquals(42, back.getHeader().getSeq());
        assertEquals(4, back.payload.size());
        assertTrue(SessionManager.getInstance().isConnected());

        long start = System.currentTimeMillis();
        // Each pass sleeps 200 ms of real time and moves Robolectric's shadow clock by 200 ms, so
        // silence passes on both clocks. The loop stops on disconnect or after 8000 ms of wall
        // time, which is about 40 passes.
        while (SessionManager.getInstance().isConnected() && System.currentTimeMillis() - start < 8000) {
            Thread.sleep(200);
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        }
        assertFalse(SessionManager.getInstance().isConnected());
        // The disconnect must take at least 2000 ms of wall time, so it cannot have happened right
        // after the reply.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertFalse(client.isRunning());
        device.close();
    }
}
