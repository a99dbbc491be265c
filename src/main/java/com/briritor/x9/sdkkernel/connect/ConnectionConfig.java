/*
 * Creates a TCP client for the host from KernelConfig on port 7089, with a 10 KiB buffer and
 * auto-reconnect off, and starts connecting it during construction.
 */
package com.briritor.x9.sdkkernel.connect;

import com.briritor.kernel.net.tcp.TcpClient;
import com.briritor.kernel.net.tcp.TcpConfig;
import com.briritor.x9.sdkkernel.KernelConfig;

public class ConnectionConfig {

    public ConnectionConfig(){
        TcpConfig config = connection.getConfig();
        config.setHost(KernelConfig.getDeviceHost());
        config.setPort(7089);
        config.setBufferSize(1024*10);
        config.setAutoReconnect(false);
        connection.connect();
    }
    /**
     * Field initializers run before the constructor body, so the client already exists when the
     * constructor configures and connects it.
     */
    private TcpClient connection = new TcpClient();

    public TcpClient getConnection() {
        return connection;
    }
}
