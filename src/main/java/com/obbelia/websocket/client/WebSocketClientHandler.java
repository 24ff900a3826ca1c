/*
 * Netty handler for a WebSocket client connection. It treats the first inbound message as the
 * handshake response: it finishes the handshake, marks the ClientByNetty bean connected and
 * succeeds the promise created in handlerAdded. Later text frames go to the
 * WebSocketMessageDistributor bean, and a close frame closes the channel. Errors while the
 * handshake is pending fail that promise. setHandshaker must be called before the first read.
 */
package com.obbelia.websocket.client;

import com.obbelia.spring.SpringContextUtil;
import com.obbelia.util.LogUtil;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;

import org.springframework.stereotype.Component;

/**
 * websocket客户端处理器：完成握手、维护ClientByNetty的状态、把文本消息交给消息分发器
 */
@Component
public class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {

    private WebSocketClientHandshaker handshaker;

    /**
     * Created in handlerAdded, so handshakeFuture() returns null until the handler is in a
     * pipeline.
     */
    private ChannelPromise handshakeFuture;

    public void setHandshaker(WebSocketClientHandshaker handshaker) {
        this.handshaker = handshaker;
    }

    public ChannelFuture handshakeFuture() {
        return handshakeFuture;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakeFuture = ctx.newPromise();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        LogUtil.info("websocket客户端连接断开");
        setClientStatus(WebsocketStatusEnum.DISCONNECTED);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        // While the handshake is pending, msg must be the FullHttpResponse from the server.
        if (!handshaker.isHandshakeComplete()) {
            handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
            setClientStatus(WebsocketStatusEnum.CONNECTED);
            handshakeFuture.setSuccess();
            return;
        }
        if (msg instanceof TextWebSocketFrame) {
            SpringContextUtil.getBean(WebSocketMessageDistributor.class).distributeMessage(((TextWebSocketFrame) msg).text());
        } else if (msg instanceof CloseWebSocketFrame) {
            ctx.channel().close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtil.error(cause, "websocket客户端出错！");
        // A promise completes only once, so it is failed only if the handshake has not finished
        // yet.
        if (!handshakeFuture.isDone()) {
            handshakeFuture.setFailure(cause);
        }
        ctx.close();
    }

    /**
     * Looked up on each call; if the bean is absent, the status is left unchanged.
     */
    private void setClientStatus(WebsocketStatusEnum statusEnum) {
        ClientByNetty clientByNetty = SpringContextUtil.getBean(ClientByNetty.class);
        if (clientByNetty != null) {
            clientByNetty.setStatus(statusEnum.getKey());
        }
    }
}
