/*
 * Base WebSocket handler that records open sessions in a shared id-to-session map and leaves the
 * actual message handling to subclasses. Spring calls the connection and message callbacks: text
 * frames go to dealTextMessage, all other frames go to dealOtherTypeMessage, and any exception
 * from either ends in afterDealMessageFailed. Outgoing data flows from sendMessage(Object) through
 * getSessionByMessage and unwrappingSendMessage to sendMessage(session, Object), which converts
 * the payload with JsonUtil and hands it to doSend. doSend then picks a binary or text frame.
 * Protected hooks can be overridden to change how failures and closed sessions are logged.
 */
package com.obbelia.websocket.server;

import com.obbelia.util.JsonUtil;
import com.obbelia.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

/**
 * <p>
 * websocket处理器父类，继承AbstractWebSocketHandler
 * </p>
 */
public class MyWebSocketHandler extends AbstractWebSocketHandler {

    /**
     * Static, so every instance shares this one map, including the separate instance registered
     * for the SockJS route. Keys are Spring session ids: an entry is added on connect and removed
     * on a transport error or on close. ConcurrentHashMap lets callbacks for different sessions
     * update it at the same time.
     */
    protected static Map<String, WebSocketSession> sessionMap = new ConcurrentHashMap<String, WebSocketSession>();

    /* websocket连接已建立 */
    public void afterConnectionEstablished(WebSocketSession session) {
        // 记录sessionId-websocketSession映射关系
        sessionMap.put(session.getId(), session);
    }

    /* handler消息 */
    public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) {
        // Any exception from the deal methods is caught here and passed to afterDealMessageFailed,
        // so it does not propagate out of handleMessage. The session itself is not passed on to
        // the deal methods.
        try {
            if (message instanceof TextMessage) {
                /* 若收到文本消息则调用文本消息处理方法 */
                dealTextMessage((TextMessage) message);
            } else {
                /* 若不是文本消息则调用其他类型消息处理方法 */
                dealOtherTypeMessage(message);
            }
        } catch (Exception e) {
            /* 捕捉异常 */
            afterDealMessageFailed(e, message);
        }
    }

    /**
     * <p>
     * 处理消息时出错调用的方法<br>
     * 可重写打印log的方式
     * </p>
     *
     * @param e       exception
     * @param message 处理的消息
     */
    protected void afterDealMessageFailed(Exception e, WebSocketMessage<?> message) {
        // The default only logs the exception; the failing message is not included in the log.
        LogUtil.error(e, "处理消息出错！");
    }

    /**
     * <p>
     * 处理不是TextMessage的消息<br>
     * 子类可重写实现特殊处理方式
     * </p>
     *
     * @param message 待处理message
     */
    protected void dealOtherTypeMessage(WebSocketMessage<?> message) {
    }

    /**
     * <p>
     * 处理TextMessage消息<br>
     * 子类需重写实现
     * </p>
     *
     * @param message 待处理消息
     */
    protected void dealTextMessage(TextMessage message) {
    }

    /**
     * <p>
     * 发送消息至客户端
     * </p>
     *
     * @param webSocketSession 发送消息客户端session
     * @param message          要发送的消息
     * @return true-成功；false-失败
     */
    public boolean sendMessage(WebSocketSession webSocketSession, Object message) {
        // A null message is rejected before conversion; any other object is turned into a string
        // with JsonUtil.toString and then sent by doSend.
        if (message == null) {
            LogUtil.error("发送null消息！");
            return false;
        }
        return doSend(webSocketSession, JsonUtil.toString(message));
    }

    /**
     * <p>
     * 发送消息至客户端
     * </p>
     *
     * @param message 要发送的消息
     * @return true-成功；false-失败
     */
    public boolean sendMessage(Object message) {
        if (message == null) {
            LogUtil.error("发送null消息！");
            return false;
        }
        // The session is resolved from the wrapped message before it is unwrapped, so
        // getSessionByMessage sees the whole wrapper. The base implementation returns null, so
        // without an override this method always logs and returns false.
        WebSocketSession webSocketSession = getSessionByMessage(message);
        if (webSocketSession == null) {
            LogUtil.error("根据message未获取到发送消息session-{}", message);
            return false;
        }
        // By default this returns the message unchanged; a null result stops the send here.
        Object object = unwrappingSendMessage(message);
        if (object == null) {
            LogUtil.error("从消息包装类中获取发送消息为空！");
            return false;
        }
        return sendMessage(webSocketSession, object);
    }

    /**
     * <p>
     * 拆包发送消息<br>
     * 子类需重写实现
     * </p>
     *
     * @param message 要发送的消息
     * @return 解包后的消息
     * @see #sendMessage(Object)
     */
    protected Object unwrappingSendMessage(Object message) {
        return message;
    }

    /**
     * <p>
     * 根据发送消息获取session<br>
     * 子类需重写实现
     * </p>
     *
     * @param message 发送过来的消息
     * @return session
     * @see #sendMessage(Object)
     */
    protected WebSocketSession getSessionByMessage(Object message) {
        return null;
    }

    /* websocket连接出错（如果连接出错的话需要从map中删除该条连接） */
    public void handleTransportError(WebSocketSession session, Throwable exception) {
        try {
            LogUtil.error(exception, "websocket连接出错！");
            String sessionId = session.getId();
            // The session is removed here and again in afterConnectionClosed; removing a key that
            // is already gone does nothing.
            sessionMap.remove(sessionId);
        } catch (Exception e) {
            LogUtil.error("deal handleTransportError failed!", e);
        }
    }

    /* websocket连接已关闭（删除）*/
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        try {
            String sessionId = session.getId();
            sessionMap.remove(sessionId);
        } catch (Exception e) {
            LogUtil.error("deal afterConnectionClosed failed!", e);
        }
    }

    /* 是否支持分段消息传输 */
    public boolean supportsPartialMessages() {
        // Returning false means Spring hands handleMessage only complete messages, never
        // fragments.
        return false;
    }

    /**
     * <p>
     * websocket发送消息
     * </p>
     *
     * @param session websocket连接
     * @param msg     待发送消息
     * @return true-成功；false-失败
     */
    public boolean doSend(WebSocketSession session, Object msg) {
        // A closed session gets no send attempt: the closed-session hook is called and the method
        // returns false.
        if (session.isOpen()) {
            try {
                Class clazz = msg.getClass();
                // The choice depends on the runtime type. A byte[] is sent as a BinaryMessage and
                // a String as a UTF-8 TextMessage; an Integer, for example, matches neither,
                // reaches the warning and returns false without sending.
                if (clazz.isAssignableFrom(byte[].class)) {
                    BinaryMessage binaryMessage = new BinaryMessage((byte[]) msg);
                    LogUtil.info("websocket发送byte消息");
                    session.sendMessage(binaryMessage);
                    return true;
                } else if (clazz == String.class) {
                    session.sendMessage(new TextMessage(((String) msg).getBytes(StandardCharsets.UTF_8)));
                    return true;
                }
                LogUtil.warn("不支持的websocket发送数据类型，class-【{}】", clazz.getName());
                return false;
            } catch (Exception e) {
                // An exception from session.sendMessage, such as an IOException, is passed to the
                // hook, and the method then returns false.
                afterMessageSendFailed(e, msg);
            }
        } else {
            sessionClosedWhenSendMessage(session, msg);
        }
        return false;
    }

    /**
     * <p>
     * 发送消息时session已关闭時<br>
     * 子类可重写实现
     * </p>
     *
     * @param session session
     * @param msg     发送消息
     */
    protected void sessionClosedWhenSendMessage(WebSocketSession session, Object msg) {
        // Only a String payload is written into the log; for any other type only the session id is
        // logged.
        if (msg.getClass().equals(String.class)) {
            LogUtil.error("发送消息时，websocket连接已断开，sessionId-{},message-{}", session.getId(), msg);
        } else {
            LogUtil.error("发送消息时，websocket连接已断开，sessionId-{}", session.getId());
        }
    }

    /**
     * <p>
     * 发送消息失败<br>
     * 子类可重写实现
     * </p>
     *
     * @param e   exception
     * @param msg 待发送的消息
     */
    protected void afterMessageSendFailed(Exception e, Object msg) {
        if (msg.getClass().equals(String.class)) {
            LogUtil.error(e, "发送websocket消息失败！-{}", msg);
        } else {
            LogUtil.error(e, "发送websocket消息失败！");
        }
    }
}
