package com.briritor.kernel.net.udp;

/**
 * Address of the UDP peer used by UdpClient. setIp and getHost are the same value.
 */
public class UdpConfig {
    private String host;
    private int port;

    public String getHost() { return host; }
    public void setIp(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
}
