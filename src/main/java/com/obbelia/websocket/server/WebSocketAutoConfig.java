/*
 * Registers the injected handler and handshake interceptor on the plain "/ws" endpoint. It also
 * registers a fresh handler and interceptor pair on "/sock-js" with SockJS fallback, and both
 * endpoints accept any origin.
 */
package com.obbelia.websocket.server;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * <p>
 * websocket自动配置类（注入bean方式）
 * </p>
 */
public class WebSocketAutoConfig implements WebSocketConfigurer {

    /**
     * <p>
     * 自定义的webSocketHandler，根据需要修改继承类
     * </p>
     */
    @Autowired(required = false)
    private MyWebSocketHandler myWebSocketHandler;

    /**
     * <p>
     * webSocket拦截器
     * </p>
     */
    @Autowired(required = false)
    private WebSocketInterceptor webSocketInterceptor;

    /**
     * <p>
     * 注册WebSocketHandler，将handler与拦截器与路由对应上
     * </p>
     *
     * @param registry webSocket注册类
     */
    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // Both beans are optional, so if either one is absent no endpoint is registered at all,
        // not even the "/sock-js" one that uses its own new instances.
        if (myWebSocketHandler == null || webSocketInterceptor == null) {
            return;
        }
        // 自定义的webSocketHandler，根据需要修改继承类
        registry.addHandler(myWebSocketHandler, "/ws")
                .addInterceptors(webSocketInterceptor)
                .setAllowedOrigins("*");

        // 自定义的webSocketHandler，根据需要修改继承类，这里使用sockJs方式
        registry.addHandler(new MyWebSocketHandler(), "/sock-js")
                .addInterceptors(new WebSocketInterceptor())
                .setAllowedOrigins("*")
                .withSockJS();
    }
}
