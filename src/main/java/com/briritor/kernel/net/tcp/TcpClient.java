/*
 * Keeps one blocking TCP socket to the host and port from its TcpConfig and writes raw byte arrays
 * to it. connect() also starts a reader through UiThread that reads and drops incoming bytes, only
 * to set the shared volatile broken flag when the stream ends or fails. send() reconnects first if
 * that flag is set and auto-reconnect is on, and close() marks the link broken and nulls the
 * streams.
 */
package com.briritor.kernel.net.tcp;

import com.briritor.kernel.utils.UiThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpClient {
	private Socket socket=null;
	private DataOutputStream output;
	private volatile DataInputStream input;
	private volatile boolean broken=false;
	private TcpConfig config=new TcpConfig();
	private static TcpClient instance =null;
	public TcpConfig getConfig(){
		return config;
	}
 	public boolean connect() {
		boolean result=true;
		try{
				socket=new Socket(config.getHost(), config.getPort());
				// A zero linger time makes close() reset the connection at once rather than finish
				// a graceful shutdown.
				socket.setSoLinger(true, 0);
 				output=new DataOutputStream(socket.getOutputStream());
 
			input=new DataInputStream(socket.getInputStream());
			broken=false;
			final DataInputStream stream=input;
			UiThread.execute(new Runnable() {
				@Override
				public void run() {
					// Ends when the stream fails or ends, or once close() or a reconnect replaced it.
					while (!broken && stream == input) {
						byte[] buffer = new byte[config.getBufferSize()];
						try {
							int length = stream.read(buffer);
							Thread.sleep(1000);
							// An end of stream on a stale stream is ignored, so an old reader
							// cannot mark a fresh connection broken.
							if (length == -1 && stream == input) {
								broken = true;
							}
						} catch (Exception e) {
							if (stream == input) {
								broken = true;
							}
							e.printStackTrace();
						}
					}
				}
			});

		}catch(Exception e){
			broken=true;
			result=false;
			e.printStackTrace();

		}
		return result;
	}
	public boolean isConnected(){
		return socket!=null && socket.isConnected() && !broken;
	}
	public void send(byte[] buffer){
		try {
			if (broken && config.getAutoReconnect()) {
				reconnect();
			}
			
			if (output!=null) {
				output.write(buffer);
				output.flush();
			}
		} catch (IOException e) {
			broken = true;
			e.printStackTrace();
		}
	}
	public void close(){
		try{
			output.close();
			output=null;
		}catch(Exception e){}
		try{
			input.close();
			input=null;
		}catch(Exception e){}
		try{
			socket.close();
		}catch(Exception e){}
		broken = true;
	}
 
	
	protected boolean reconnect(){
		close();
		return connect();

	}
}
