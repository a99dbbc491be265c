package com.briritor.kernel.net;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.connect.Connection;

/**
 * A link client: send queues the event, disconnect closes the client.
 */
public abstract class BaseClient implements Connection {
    public abstract void enqueue(BusEvent busEvent);

    public abstract void close();

    public abstract boolean isRunning();

    @Override
    public void send(BusEvent event) {
        enqueue(event);
    }

    @Override
    public void disconnect() {
        close();
    }
}
