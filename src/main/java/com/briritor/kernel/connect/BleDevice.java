package com.briritor.kernel.connect;

/**
 * The Bluetooth device of the current gh2 session, as SessionManager reports it.
 */
public class BleDevice {
    private final String name;
    private final String address;
    private volatile boolean connected = true;

    public BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
}
