/*
 * Sends shell commands line by line through a print stream bound to one channel. Each command is
 * logged with the channel key before it is written.
 */
package com.obbelia.jsch;

import com.obbelia.util.LogUtil;

import java.io.PrintStream;

/**
 * 命令执行器，通过通道的输出流向shell发送命令
 */
public class CommandOpsWrapper {
	private Object channelKey;
	private PrintStream commanderPrintStream;
	private ResultOpsThread resultOpsThread;

	public CommandOpsWrapper(Object channelKey, PrintStream commanderPrintStream, ResultOpsThread resultOpsThread) {
		this.channelKey = channelKey;
		this.commanderPrintStream = commanderPrintStream;
		this.resultOpsThread = resultOpsThread;
	}

	/**
	 * 发送一行命令
	 */
	public void operate(String command) {
		LogUtil.info("执行命令channelKey-{},命令-{}", channelKey, command);
		// println appends the line separator, so each call submits one complete command line.
		commanderPrintStream.println(command);
	}

	public void setResultOpsThread(ResultOpsThread resultOpsThread) {
		this.resultOpsThread = resultOpsThread;
	}
}
