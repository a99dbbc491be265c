/*
 * Plain settings read by TcpClient: the host and port for the socket, the buffer size in bytes for
 * each read (default 10240), and whether send() reconnects after a failure (default off).
 */
package com.briritor.kernel.net.tcp;

public class TcpConfig {
	
	private String host;
	private int port;
	private String charset="UTF-8";
	private int bufferSize=10240; //接受缓冲大小
	private boolean autoReconnect=false; //是否自动重连
	 

	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
 
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	public boolean getAutoReconnect() {
		return autoReconnect;
	}
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}
 
}
