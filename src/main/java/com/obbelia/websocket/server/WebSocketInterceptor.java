/*
 * Runs before each WebSocket handshake and copies the optional "requestNum" query parameter into
 * the handshake attributes. Spring exposes those attributes on the resulting WebSocketSession.
 */
package com.obbelia.websocket.server;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * <p>
 * websocket拦截器
 * </p>
 */
public class WebSocketInterceptor implements HandshakeInterceptor {

    /* WebSocket握手连接前 */
    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                   WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {
        // Only servlet-based requests can be read here; any other request type returns false,
        // which rejects the handshake.
        if (request instanceof ServletServerHttpRequest) {
            ServletServerHttpRequest serverHttpRequest = (ServletServerHttpRequest) request;
            // 请求编号，非空时存入握手属性
            String requestId = serverHttpRequest.getServletRequest().getParameter("requestNum");
            // A missing or blank requestNum, for example "?requestNum= ", still allows the
            // connection, just without the attribute.
            if (StringUtils.isBlank(requestId)) {
                return true;
            }
            // The attribute is stored under the same name as the query parameter.
            attributes.put("requestNum", requestId);
            return true;
        }
        return false;
    }

    /* WebSocket握手连接后 */
    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler, Exception exception) {
    }
}
