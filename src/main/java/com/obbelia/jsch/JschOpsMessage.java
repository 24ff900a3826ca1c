/*
 * Carries one request for LinuxJschService. The request number is used as the channel key, the
 * connection key selects a stored session, the command is the shell text to send, and the connect
 * info is read only when a session is created.
 */
package com.obbelia.jsch;

public class JschOpsMessage {
	private String requestNum;

	private String connectionKey;

	private String command;

	private ConnectInfo connectInfo;

	public String getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(String requestNum) {
		this.requestNum = requestNum;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public ConnectInfo getConnectInfo() {
		return connectInfo;
	}

	public void setConnectInfo(ConnectInfo connectInfo) {
		this.connectInfo = connectInfo;
	}
}
