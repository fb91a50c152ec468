/*
 * Holds an IP string and a local port; only the port has a getter.
 */
package com.quavilix.netty.client;

public class UserSocketAddress  {
	private String ip = "NONE";
	private int port = -1;
	
	public UserSocketAddress(int localPort, String leagedIP ) {
		this.ip = leagedIP;
		this.port = localPort;
	}

	public int getPort() {
		return this.port;
	}

}
