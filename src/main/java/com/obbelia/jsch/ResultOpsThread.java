/*
 * Reads one shell channel's output line by line on whatever thread runs call(), passing each line
 * to dealOpsResultLine, which by default logs it with the channel key. The loop ends when another
 * thread calls setExit or the stream reaches its end. The reader is closed before call returns an
 * empty string.
 */
package com.obbelia.jsch;

import com.obbelia.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.Callable;

public class ResultOpsThread implements Callable {
	private Object channelKey;
	private BufferedReader inputBufferedReader;
	/**
	 * Volatile, so a setExit call from the disconnecting thread is seen at the loop's next check.
	 */
	private volatile boolean exit = false;

	public ResultOpsThread(Object channelKey, BufferedReader inputBufferedReader) {
		this.channelKey = channelKey;
		this.inputBufferedReader = inputBufferedReader;
	}

	public void setExit() {
		this.exit = true;
	}

	@Override
	public Object call() throws Exception {
		LogUtil.info("+++++in res thread++++++");
		while (!exit) {
			LogUtil.info("+++++in res loop++++++");
			try {
				String line;
				// A null line means the remote side closed the stream, so the loop ends by itself.
				if ((line = inputBufferedReader.readLine()) != null) {
					LogUtil.info("++++++++++" + line);
					dealOpsResultLine(channelKey, line);
				} else {
					exit = true;
				}
			} catch (Exception e) {
				// A read error is logged and retried after two seconds. After errors, the loop
				// stops only once the exit flag has been set.
				LogUtil.error(e, "处理结果线程出错！channelKey-{}", channelKey);
				Thread.sleep(2000);
			}
		}
		close();
		LogUtil.info("++++++result thread");
		return "";
	}

	/**
	 * Override this to consume output lines; the base method only logs them.
	 */
	protected void dealOpsResultLine(Object channelKey, String line) {
		LogUtil.info("运行结果channelKey-{},行-{}", channelKey, line);
	}

	public void close() {
		try {
			inputBufferedReader.close();
		} catch (IOException e) {
			LogUtil.error(e, "关闭结果读取流出错！");
		}
	}

	public Object getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(Object channelKey) {
		this.channelKey = channelKey;
	}

	public BufferedReader getInputBufferedReader() {
		return inputBufferedReader;
	}

	public void setInputBufferedReader(BufferedReader inputBufferedReader) {
		this.inputBufferedReader = inputBufferedReader;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}
}
