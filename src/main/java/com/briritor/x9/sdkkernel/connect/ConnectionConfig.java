package com.briritor.x9.sdkkernel.connect;

import com.briritor.kernel.net.tcp.TcpClient;
import com.briritor.kernel.net.tcp.TcpConfig;

public class ConnectionConfig {

    public ConnectionConfig(){
        TcpConfig config = connection.getConfig();
        config.setHost("192.168.40.1");
        config.setPort(7089);
        config.setBufferSize(1024*10);
        config.setAutoReconnect(false);
    }
    private TcpClient connection = new TcpClient();

    public TcpClient getConnection() {
        return connection;
    }
}
