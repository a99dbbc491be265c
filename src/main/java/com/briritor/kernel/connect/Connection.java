package com.briritor.kernel.connect;

/**
 * A device link held by SessionManager (UdpClient for x9, BleTransport for gh2).
 */
public interface Connection {
    void send(BusEvent event);

    /** Drops the event if it is still waiting to be sent or acknowledged. */
    void cancel(BusEvent event);

    void disconnect();
}
