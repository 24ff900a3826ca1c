/*
 * Plain holder for the host, remote port, user name and password of an ssh connection, with
 * unchecked getters and setters.
 */
package com.obbelia.jsch;

/**
 * ssh连接信息
 */
public class ConnectInfo {
	private String host;

	/**
	 * Stays 0 until setRemotePort is called.
	 */
	private int remotePort;

	private String user;

	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
