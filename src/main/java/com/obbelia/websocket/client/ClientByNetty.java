/*
 * Maintains one Netty websocket client connection to a server whose host, port and app name come
 * from Spring properties. init builds a fresh event loop group and pipeline, connects, runs the
 * handshake through the handler taken from that pipeline, then calls the afterConnectSuccess hook
 * and reschedules the heartbeat. The heartbeat task reads the volatile status, which only
 * setStatus changes, to pick its action. reConnect re-registers the handler bean definition and
 * repeats init until it succeeds or the thread is interrupted.
 */
package com.obbelia.websocket.client;

import com.obbelia.exception.ServiceException;
import com.obbelia.spring.SpringContextUtil;
import com.obbelia.thread.ScheduledExecutor;
import com.obbelia.util.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;

public class ClientByNetty {

    @SuppressWarnings("SpringJavaAutowiredFieldsWarningInspection")
    @Value("${websocketServer.host}")
    public String serverHost;

    @Value("${websocketServer.port}")
    public Integer serverPort;

    @Value("${websocketServer.appName}")
    public String serverAppName;

    /**
     * 发送心跳延迟时长
     */
    private long defaultSendPongDelaySeconds = 20L;

    /**
     * 发送心跳间隔
     */
    private long defaultSendPongPeriod = 10 * 60L;

    /**
     * Optional bean: when none is present it stays null and sendPong schedules no heartbeat at
     * all.
     */
    @SuppressWarnings("SpringJavaAutowiredFieldsWarningInspection")
    @Autowired(required = false)
    public ScheduledExecutor scheduledExecutor;

    private static final String SERVER_URL_PATTERN = "ws://%s:%s/%s/ws";

    private Channel channel;

    /**
     * Volatile because the heartbeat task reads it on the executor's thread while setStatus writes
     * it from elsewhere; it starts DISCONNECTED and nothing in this class sets it to CONNECTED.
     */
    private volatile Integer status = WebsocketStatusEnum.DISCONNECTED.getKey();

    private EventLoopGroup group;

    /**
     * Handle of the current heartbeat schedule, kept so the next sendPong can cancel it before
     * scheduling another.
     */
    private ScheduledFuture sendPongFuture;

    protected String getServerUrl() {
        return String.format(SERVER_URL_PATTERN, serverHost, serverPort, serverAppName);
    }

    protected void afterConnectSuccess() {
    }

    protected WebSocketClientHandshaker getHandshaker(URI websocketURI) throws URISyntaxException {
        HttpHeaders httpHeaders = new DefaultHttpHeaders();
        return WebSocketClientHandshakerFactory.newHandshaker(websocketURI, WebSocketVersion.V13, null, true, httpHeaders);
    }

    /**
     * Each call replaces the group, so a retried init does not leave the previous attempt's event
     * loop threads running.
     */
    protected void configBootOption(Bootstrap boot) {
        // 关闭上一次初始化（含重连失败）的线程组
        if (group != null) {
            group.shutdownGracefully();
        }
        group = new NioEventLoopGroup();
        boot.option(ChannelOption.SO_KEEPALIVE, true).option(ChannelOption.TCP_NODELAY, true)
                .group(group)
                .channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel socketChannel) throws Exception {
                ChannelPipeline pipeline = socketChannel.pipeline();
                pipeline.addLast("logging", new LoggingHandler(LogLevel.INFO));
                pipeline.addLast("http-codec", new HttpClientCodec());
                // Joins HTTP message parts up to 10 * 1024 * 1024 = 10485760 bytes, so the handler
                // receives the handshake response as one full message.
                pipeline.addLast("aggregator", new HttpObjectAggregator(10 * 1024 * 1024));
                // The name "hookedHandler" is what init uses to find this handler again in the
                // pipeline.
                pipeline.addLast("hookedHandler", getWebSocketClientHandler());
            }
        });
    }

    /**
     * Looked up from the Spring context each time a channel is initialised, so it resolves against
     * whatever definition refreshWebSocketClientHandler last registered.
     */
    protected WebSocketClientHandler getWebSocketClientHandler() {
        return SpringContextUtil.getBean(WebSocketClientHandler.class);
    }

    public void init() throws Exception {
        LogUtil.info("初始化netty-websocket>>。。。");
        Bootstrap boot = new Bootstrap();
        configBootOption(boot);
        URI websocketURI = new URI(getServerUrl());
        // sync blocks until the TCP connection is made and rethrows its failure, which reConnect
        // catches to retry.
        ChannelFuture future = boot.connect(websocketURI.getHost(), websocketURI.getPort()).sync();
        channel = future.channel();
        WebSocketClientHandler handler = (WebSocketClientHandler) channel.pipeline().get("hookedHandler");
        WebSocketClientHandshaker handshaker = getHandshaker(websocketURI);
        handler.setHandshaker(handshaker);
        handshaker.handshake(channel);
        // Blocks until the handler's handshake future completes, so afterConnectSuccess and the
        // heartbeat start only after a finished handshake.
        handler.handshakeFuture().sync();
        LogUtil.info("握手成功");

        afterConnectSuccess();

        sendPong();

        LogUtil.info("初始化netty-websocket结束<<");
    }

    public void sendMessage(String message) {
        // Null, empty and whitespace-only messages are logged and dropped without touching the
        // channel.
        if (StringUtils.isBlank(message)) {
            LogUtil.error("空消息！");
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(message);
        // Requires init to have assigned channel first; the write is asynchronous, and the
        // listener later routes the result to one of the two overridable callbacks.
        channel.writeAndFlush(frame).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) throws Exception {
                if (channelFuture.isSuccess()) {
                    afterSendMessageSuccess(message);
                } else {
                    afterSendMessageFailed(channelFuture, message);
                }
            }
        });
    }

    protected void afterSendMessageFailed(ChannelFuture channelFuture, String msg) {
        LogUtil.error(channelFuture.cause(), "消息发送失败-{}", msg);
    }

    protected void afterSendMessageSuccess(String msg) {
        LogUtil.info("消息发送成功-{}", msg);
    }

    protected void sendPong() {
        if (scheduledExecutor == null) {
            return;
        }
        // cancel(false) lets a heartbeat already running finish but stops further runs, so
        // repeated init calls keep a single schedule.
        if (sendPongFuture != null) {
            sendPongFuture.cancel(false);
        }
        // First run after 20 s, then every 600 s (10 * 60), both in seconds.
        sendPongFuture = scheduledExecutor.scheduleAtFixedRate(getSendPongDelaySeconds(), getSendPongPeriod(), TimeUnit.SECONDS, new Runnable() {
            @Override
            public void run() {
                // CONNECTED runs the dealInSendPong hook, DISCONNECTED throws out of the task, and
                // any other status value does nothing.
                if (WebsocketStatusEnum.CONNECTED.getKey().equals(status)) {
                    dealInSendPong();
                } else if (WebsocketStatusEnum.DISCONNECTED.getKey().equals(status)) {
                    throw new ServiceException("websocket客户端断开与服务端连接！");
                }
            }
        });
    }

    protected void dealInSendPong() {
    }

    public void close() {
        if (channel == null) {
            return;
        }
        try {
            // Sends a close frame before closing; an exception from either step is logged and the
            // group is still shut down.
            channel.writeAndFlush(new CloseWebSocketFrame());
            channel.close();
        } catch (Exception e) {
            LogUtil.error(e, "关闭websocket连接失败！");
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    protected long getSendPongDelaySeconds() {
        return defaultSendPongDelaySeconds;
    }

    protected long getSendPongPeriod() {
        return defaultSendPongPeriod;
    }

    /**
     * Calls the beforeReconnect hook once, then loops with no attempt limit.
     */
    public void reConnect() {
        beforeReconnect(this);
        boolean reconnected = false;
        while (!reconnected) {
            try {
                // Runs inside the try, so a failure to swap the bean definition is retried like a
                // failed connect.
                refreshWebSocketClientHandler();
                this.init();
                reconnected = true;
            } catch (Exception e) {
                LogUtil.error(e, "websocket客户端与服务端断开后重连失败！");
                try {
                    // wait时间
                    Thread.sleep(getReconnectedWaitMills());
                } catch (InterruptedException ie) {
                    LogUtil.error(ie, "websocket断开重连sleep出错！");
                    // Restores the interrupt flag and gives up, leaving the client unconnected.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    protected void refreshWebSocketClientHandler() {
        // The cast throws ClassCastException if the application context is not a bean definition
        // registry.
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry)SpringContextUtil.getApplicationContext();
        // Spring throws if no definition named "webSocketClientHandler" exists, so one must
        // already be registered under that exact name.
        beanDefinitionRegistry.removeBeanDefinition("webSocketClientHandler");
        GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
        beanDefinition.setBeanClass(getWebSocketClientHandlerClass());
        beanDefinitionRegistry.registerBeanDefinition("webSocketClientHandler", beanDefinition);
    }

    protected Class<?> getWebSocketClientHandlerClass() {
        return WebSocketClientHandler.class;
    }

    protected void beforeReconnect(ClientByNetty clientByNetty) {

    }

    /**
     * 10 * 1000 = 10000 ms, i.e. ten seconds between reconnect attempts.
     */
    protected Long getReconnectedWaitMills() {
        return 10 * 1000L;
    }

}
