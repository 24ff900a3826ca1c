/*
 * Opens SSH sessions with JSch using a user and password, then runs commands through interactive
 * shell channels that stay open until the session is closed. createSessionNx connects a session
 * and stores it under a connection key. operateWithShellChannel looks that session up and, for
 * each channel key, either reuses the stored shell channel or opens and connects a new one; a new
 * channel is paired with a CommandOpsWrapper that writes to it and a ResultOpsThread that reads
 * its output. disconnetSession tears the set down in order: exit commands, channel disconnects,
 * session disconnect, then removal from every map. All state lives in this instance's HashMaps,
 * which link keys, sessions, channels and their helpers in both directions.
 */
package com.obbelia.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.obbelia.exception.ServiceException;
import com.obbelia.thread.ThreadExecutor;
import com.obbelia.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class LinuxJschService {
	@Autowired
	private ThreadExecutor threadExecutor;

	/** 退出命令 */
	private String exitCommand = "exit";

	/**
	 * These two maps are inverses. createSessionNx fills both only after a successful connect, and
	 * disconnetSession removes both, which lets createShellChannel go from a session back to its
	 * ConnectInfo.
	 */
	private Map<Session, Object> sessionConnectionKeyMap = new HashMap<>();
	private Map<Object, Session> connectionKeySessionMap = new HashMap<>();
	/**
	 * Read only to put the target's ConnectInfo into error and log messages.
	 */
	private Map<Object, ConnectInfo> connectionKeyConnectionMap = new HashMap<>();
	/**
	 * Holds every shell channel registered on a session so disconnetSession can close them all. A
	 * channel is added only after its first command ran without error.
	 */
	private Map<Session, HashSet<Channel>> sessionChannelMap = new HashMap<>();
	/**
	 * Maps the channel key (the request number by default) to its channel. A message whose key is
	 * found here reuses that shell instead of opening a new one.
	 */
	private Map<Object, Channel> channelKeyChannelMap = new HashMap<>();
	/** 一个ssh连接的通道对应一个结果处理线程 */
	private Map<Channel, ResultOpsThread> opsResultOpsThreadMap = new HashMap<>();
	/** 一个ssh连接的通道对应一个命令执行器 */
	private Map<Channel, CommandOpsWrapper> opsCommandOpsWrapperMap = new HashMap<>();

	/**
	 * 1、先尝试从已存的连接中查找对应key，存在则返回
	 * 2、从opsMessage中获取连接信息，为空则抛出异常
	 * 3、用连接信息创建连接，异常则抛出异常
	 * 4、存连接信息
	 */
	public Object createSessionNx(Object opsMessage) {
		if (opsMessage == null) {
			throw new ServiceException("创建jsch session时opsMessage为空！");
		}
		// The returned key is the one callers must put into later messages to reach this session.
		Object connectionKey = getConnectionKey(opsMessage);
		Session existsSession = getExistsSession(connectionKey);
		if (existsSession != null) {
			return connectionKey;
		}
		ConnectInfo connectInfo = getConnectInfoFromOpsMessage(opsMessage);
		if (connectInfo == null) {
			throw new ServiceException("创建jsch session时从opsMessage中获取connectInfo为空！");
		}
		LogUtil.info("创建jsch session开始>>-{}", connectInfo);
		try {
			JSch jsch = new JSch();
			// Because setSessionConfig turns StrictHostKeyChecking on, a host whose key is not in
			// this file makes connect throw JSchException, which is rethrown as ServiceException.
			jsch.setKnownHosts(getKnownHostsFile());
			Session session = jsch.getSession(connectInfo.getUser(), connectInfo.getHost(), connectInfo.getRemotePort());
			session.setPassword(connectInfo.getPassword());
			session.setPort(connectInfo.getRemotePort());
			setSessionConfig(session);
			beforeSessionConnect(session);
			// The maps are filled only after connect returns, so a failed connect leaves no
			// entries behind. afterSessionConnected therefore sees a session that is already
			// registered.
			session.connect(getSessionConnectTimeoutMills());
			connectionKeyConnectionMap.put(connectionKey, connectInfo);
			connectionKeySessionMap.put(connectionKey, session);
			sessionConnectionKeyMap.put(session, connectionKey);
			LogUtil.info("创建jsch成功<<");
			afterSessionConnected(connectionKey, session, connectInfo);
		}
		catch (JSchException e) {
			throw new ServiceException(e, "创建jsch session失败！-{}", connectInfo);
		}
		return connectionKey;
	}


	/**
	 * Returning 0 passes no explicit limit in milliseconds to Session.connect. Override this to
	 * bound the wait.
	 */
	protected int getSessionConnectTimeoutMills() {
		return 0;
	}

	protected void beforeSessionConnect(Session session) {
	}

	/**
	 * 已知主机公钥文件，服务器公钥须在其中，否则拒绝连接
	 */
	protected String getKnownHostsFile() {
		return "~/.ssh/known_hosts";
	}

	/**
	 * With strict checking, an unknown or changed host key is rejected instead of accepted.
	 */
	protected void setSessionConfig(Session session) {
		Properties prop = new Properties();
		prop.put("StrictHostKeyChecking", "yes");
		session.setConfig(prop);
	}

	protected void afterSessionConnected(Object connectionKey, Session session, ConnectInfo connectInfo) {

	}

	/**
	 * Ignores its argument, so each call yields a new random UUID string. The reuse check in
	 * createSessionNx finds a session only when an override derives the key from the message.
	 */
	protected String getConnectionKey(Object connectInfo) {
		return UUID.randomUUID().toString();
	}

	protected Session getExistsSession(Object connectionKey) {
		return connectionKeySessionMap.get(connectionKey);
	}

	/**
	 * 执行命令
	 * 1、从opsMessage中获取执行命令，为空则记录错误并返回
	 * 2、执行命令
	 */
	public void opsCommandThread(CommandOpsWrapper commandOpsWrapper, ResultOpsThread resultOpsThread, Object opsMessage) {
		// The cast is unconditional, so any other message type fails here with ClassCastException.
		// The getters below use the same cast.
		JschOpsMessage jschOpsMessage = (JschOpsMessage) opsMessage;
		String command = jschOpsMessage.getCommand();
		if (StringUtils.isBlank(command)) {
			LogUtil.error("执行命令为空！-{}", opsMessage);
			return;
		}
		// Nothing is returned here. Output is read from the channel's input stream by its
		// ResultOpsThread.
		commandOpsWrapper.operate(command);
	}

	/**
	 * 1、从opsMessage中获取服务器连接key，为空则抛出异常
	 * 2、从已存的服务器连接中查找连接，为空则抛出异常
	 * 3、从opsMessage中获取通道key
	 * 4、从已存的通道中查找通道，为空则新建通道；不为空则以该通道执行命令
	 * 5、config该通道
	 * 6、连接该通道
	 * 7、初始化获取执行线程
	 * 8、获取命令执行器
	 * 9、异步运行该结果处理线程
	 * 10、存该通道、处理运行器到Map
	 * 11、存连接、通道到Map
	 */
	public void operateWithShellChannel(Object opsMessage) {
		if (opsMessage == null) {
			throw new ServiceException("执行消息为空！-{}", opsMessage);
		}
		Object connectionKey = getConnectionKeyFromOpsMessage(opsMessage);
		if (connectionKey == null) {
			throw new ServiceException("从执行消息中获取服务器连接key为空！-{}", opsMessage);
		}
		// The session must already exist from createSessionNx; this method never connects one.
		Session session = connectionKeySessionMap.get(connectionKey);
		if (session == null) {
			throw new ServiceException("未建立连接！-{}", opsMessage);
		}
		Object channelKey = getChannelKeyFromOpsMessage(opsMessage);
		// Reusing a stored channel skips all setup and map updates, so only the hooks and the
		// command send run.
		Channel existsChannel = channelKeyChannelMap.get(channelKey);
		if (existsChannel != null) {
			beforeOpsWithChannel(existsChannel, opsMessage);
			opsWithChannel(existsChannel, opsMessage);
			afterOpsWithChannel(existsChannel, opsMessage);
			return;
		}
		// createShellChannel already throws on failure, so this null check only catches an
		// override that returns null.
		Channel channel = createShellChannel(session);
		if (channel == null) {
			ConnectInfo connectInfo = connectionKeyConnectionMap.get(connectionKey);
			throw new ServiceException("创建jsch shell channel为空！-{}", connectInfo);
		}
		LogUtil.info("创建jsch channel成功-{}", opsMessage);
		// The PTY settings must be in place before opsWithNewChannel connects the channel, because
		// that connect is when they take effect.
		configShellChannel(channel, session);
		opsWithNewChannel(channel, opsMessage);
		// Reached only after the first command ran without error. If opsWithNewChannel throws, the
		// channel is disconnected and is never stored here or in sessionChannelMap.
		channelKeyChannelMap.put(channelKey, channel);
		HashSet<Channel> channels = sessionChannelMap.get(session);
		if (channels == null) {
			channels = new HashSet<>();
			sessionChannelMap.put(session, channels);
		}
		sessionChannelMap.get(session).add(channel);
	}

	protected void opsWithNewChannel(Channel channel, Object opsMessage) {
		// A null key is rejected only at this point, after operateWithShellChannel has already
		// opened and configured the channel.
		Object channelKey = getChannelKeyFromOpsMessage(opsMessage);
		if (channelKey == null) {
			throw new ServiceException("从opsMessage中获取channelKey为空！-{}", opsMessage);
		}
		BufferedReader resultReader = null;
		PrintStream commanderPrintStream = null;
		try {
			// Both streams are taken before channel.connect() so output the shell prints at
			// start-up is not lost. UTF_8.displayName() gives the charset name these constructors
			// expect.
			resultReader = new BufferedReader(new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8.displayName()));
			// Autoflush is on, so println calls and newline writes through the wrapper reach the
			// channel at once.
			commanderPrintStream = new PrintStream(channel.getOutputStream(), true, StandardCharsets.UTF_8.displayName());
			channel.connect();
			ResultOpsThread newResultOpsThread = getResultOpsThread(channelKey, resultReader);
			CommandOpsWrapper newCommandOpsWrapper = getCommandOpsWrapper(channelKey, commanderPrintStream, newResultOpsThread);
			newCommandOpsWrapper.setResultOpsThread(newResultOpsThread);
			// The reader is submitted to threadExecutor before the first command, so output is
			// drained from the start.
			threadExecutor.futureSubmit(newResultOpsThread);
			// Both maps must be filled before opsWithChannel below. That method looks up the
			// wrapper and reader by channel and silently sends nothing if either is absent.
			opsCommandOpsWrapperMap.put(channel, newCommandOpsWrapper);
			opsResultOpsThreadMap.put(channel, newResultOpsThread);

			beforeOpsWithChannel(channel, opsMessage);
			opsWithChannel(channel, opsMessage);
			afterOpsWithChannel(channel, opsMessage);
		} catch (Exception e) {
			// On any failure the channel is disconnected and both streams are closed, then the
			// error is rethrown as ServiceException.
			try {
				if (channel != null) {
					channel.disconnect();
				}
				if (resultReader != null) {
					resultReader.close();
				}
				if (commanderPrintStream != null) {
					commanderPrintStream.close();
				}
			} catch (Exception ex) {
				LogUtil.error(ex, "关闭流出错！-{}", opsMessage);
			}
			throw new ServiceException(e, "新建channel后执行逻辑出错！-{}", opsMessage);
		}
	}

	protected CommandOpsWrapper getCommandOpsWrapper(Object channelKey, PrintStream commanderPrintStream, ResultOpsThread newResultOpsThread) {
		return new CommandOpsWrapper(channelKey, commanderPrintStream, newResultOpsThread);
	}

	protected ResultOpsThread getResultOpsThread(Object channelKey, BufferedReader resultReader) {
		return new ResultOpsThread(channelKey, resultReader);
	}

	/**
	 * The cast holds because createShellChannel opens a "shell" channel. The "dumb" terminal type
	 * has no cursor-control capabilities, which keeps the output line-oriented.
	 */
	protected void configShellChannel(Channel channel, Session session) {
		((ChannelShell) channel).setPtyType("dumb");
		((ChannelShell) channel).setPty(true);
	}

	protected Channel createShellChannel(Session session) {
		try {
			return session.openChannel("shell");
		} catch (Exception e) {
			// Looks up session, then connection key, then ConnectInfo, only to name the target in
			// the error.
			ConnectInfo connectInfo = connectionKeyConnectionMap.get(sessionConnectionKeyMap.get(session));
			throw new ServiceException(e, "创建jsch shell channel失败！-{}", connectInfo);
		}
	}

	protected void afterOpsWithChannel(Channel existsChannel, Object opsMessage) {

	}

	/**
	 * Used by both the reuse path and the new-channel path. It returns without sending if the
	 * channel has no stored wrapper or reader.
	 */
	protected void opsWithChannel(Channel existsChannel, Object opsMessage) {
		CommandOpsWrapper commandOpsWrapper = opsCommandOpsWrapperMap.get(existsChannel);
		ResultOpsThread resultOpsThread = opsResultOpsThreadMap.get(existsChannel);
		if (commandOpsWrapper == null || resultOpsThread == null) {
			return;
		}
		opsCommandThread(commandOpsWrapper, resultOpsThread, opsMessage);
	}

	protected Object getConnectionKeyFromOpsMessage(Object opsMessage) {
		JschOpsMessage jschOpsMessage = (JschOpsMessage) opsMessage;
		return jschOpsMessage.getConnectionKey();
	}


	protected void beforeOpsWithChannel(Channel existsChannel, Object opsMessage) {

	}

	/**
	 * The request number serves as the channel key, so messages with the same request number share
	 * one shell and its state.
	 */
	protected Object getChannelKeyFromOpsMessage(Object opsMessage) {
		JschOpsMessage jschOpsMessage = (JschOpsMessage) opsMessage;
		return jschOpsMessage.getRequestNum();
	}


	protected ConnectInfo getConnectInfoFromOpsMessage(Object opsMessage) {
		JschOpsMessage jschOpsMessage = (JschOpsMessage) opsMessage;
		return jschOpsMessage.getConnectInfo();
	}

	public void disconnetSession(Object opsMessage) {
		if (opsMessage == null) {
			LogUtil.error("关闭session时opsMessage为空！");
			return;
		}
		LogUtil.info("关闭session>>-{}", opsMessage);
		Object connectionKey = getConnectionKeyFromOpsMessage(opsMessage);
		ConnectInfo connectInfo = connectionKeyConnectionMap.get(connectionKey);
		Session session = connectionKeySessionMap.get(connectionKey);
		// An unknown or null connection key ends here with nothing closed.
		if (session == null) {
			return;
		}
		HashSet<Channel> channelSet = sessionChannelMap.get(session);
		if (CollectionUtils.isNotEmpty(channelSet)) {
			for (Channel channel : channelSet) {
				try {
					CommandOpsWrapper commandOpsWrapper = opsCommandOpsWrapperMap.get(channel);
					if (commandOpsWrapper == null) {
						continue;
					}
					try {
						// The exit command goes first so the remote shell can end on its own
						// before its channel is cut.
						commandOpsWrapper.operate(getExitCommand());
					} catch (Exception e) {
						LogUtil.error(e, "关闭session中执行commandOpsWrapper退出命令出错！-{}", connectInfo);
					}
					opsCommandOpsWrapperMap.remove(channel);
					// setExit only sets a flag that the reader checks between lines, so a blocked
					// read may wait until channel.disconnect below ends the stream. If no reader
					// is stored, remove returns null, and the resulting NullPointerException is
					// logged by the outer catch.
					opsResultOpsThreadMap.remove(channel).setExit();
				} catch (Exception e) {
					LogUtil.error(e, "关闭session出错！-{}", connectInfo);
				}
			}
		}
		try {
			// The one-second pauses give the shells time to handle exit, and then the channels
			// time to close, before the next teardown step.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LogUtil.error(e, "关闭session中关闭wrapper后等待sleep出错！-{}", connectInfo);
		}
		if (CollectionUtils.isNotEmpty(channelSet)) {
			for (Channel channel : channelSet) {
				try {
					channel.disconnect();
				} catch (Exception e) {
					LogUtil.error(e, "关闭session中关闭channel出错！-{}", connectInfo);
				}
			}
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LogUtil.error(e, "关闭session中关闭channel后等待sleep出错！-{}", connectInfo);
		}
		try {
			session.disconnect();
		} catch (Exception e) {
			LogUtil.error(e, "关闭session中关闭session出错！-{}", connectInfo);
		}
		// Keys are collected first and removed after the loop, because removing entries while
		// iterating the entry set would throw ConcurrentModificationException.
		if (MapUtils.isNotEmpty(channelKeyChannelMap) && CollectionUtils.isNotEmpty(channelSet)) {
			List<Object> channelKeyList = new ArrayList<>();
			Set<Map.Entry<Object, Channel>> entries = channelKeyChannelMap.entrySet();
			for (Map.Entry<Object, Channel> entry : entries) {
				if (channelSet.contains(entry.getValue())) {
					channelKeyList.add(entry.getKey());
				}
			}
			if (CollectionUtils.isNotEmpty(channelKeyList)) {
				for (Object channelKey : channelKeyList) {
					channelKeyChannelMap.remove(channelKey);
				}
			}
		}
		// Every map entry for the session is dropped even if a disconnect above failed, since each
		// failure was only logged.
		sessionChannelMap.remove(session);
		connectionKeySessionMap.remove(connectionKey);
		sessionConnectionKeyMap.remove(session);
		connectionKeyConnectionMap.remove(connectionKey);
		LogUtil.info("关闭session结束<<");
	}


	/**
	 * Override this to send a different command that ends each shell.
	 */
	protected String getExitCommand() {
		return exitCommand;
	}
}
