/*
 * Starts the server on a random port under the /app context path and points the Netty client at it
 * through the websocketServer properties, then checks traffic both ways. A recording subclass of
 * MyWebSocketHandler collects server sessions, received texts and close statuses, and a
 * distributor bean collects what the client receives. The two ordered tests run first and in
 * sequence, connect then reconnect. The unordered tests run after them and cover the handshake
 * interceptor, server send failures and the SockJS endpoint.
 */
package com.obbelia.websocket.server;

import com.obbelia.spring.SpringContextUtil;
import com.obbelia.websocket.client.ClientByNetty;
import com.obbelia.websocket.client.WebSocketClientHandler;
import com.obbelia.websocket.client.WebSocketMessageDistributor;
import com.obbelia.websocket.client.WebsocketStatusEnum;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(classes = WebSocketTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"server.servlet.context-path=/app", "websocketServer.host=127.0.0.1",
                "websocketServer.port=${local.server.port}", "websocketServer.appName=app"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebSocketTest {

    // Static so the distributor bean's method reference can reach it; it is shared by every test
    // in the class.
    static final BlockingQueue<String> DISTRIBUTED = new LinkedBlockingQueue<>();

    static class RecordingHandler extends MyWebSocketHandler {
        final BlockingQueue<WebSocketSession> sessions = new LinkedBlockingQueue<>();
        final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        final BlockingQueue<CloseStatus> closed = new LinkedBlockingQueue<>();

        @Override
        public void afterConnectionEstablished(WebSocketSession session) {
            // Calling super first keeps the base handler's session bookkeeping, which the
            // sessionMap check relies on.
            super.afterConnectionEstablished(session);
            sessions.add(session);
        }

        @Override
        public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
            super.afterConnectionClosed(session, status);
            closed.add(status);
        }

        @Override
        protected void dealTextMessage(TextMessage message) {
            texts.add(message.getPayload());
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableWebSocket
    @ComponentScan("com.obbelia.websocket.client")
    @Import({SpringContextUtil.class, WebSocketAutoConfig.class, WebSocketInterceptor.class})
    static class App {
        @Bean
        RecordingHandler recordingHandler() {
            return new RecordingHandler();
        }

        @Bean
        @Lazy
        ClientByNetty clientByNetty() {
            return new ClientByNetty();
        }

        @Bean
        WebSocketMessageDistributor distributor() {
            // The distributor is a method reference, so each message the client receives lands in
            // DISTRIBUTED.
            return DISTRIBUTED::add;
        }
    }

    @Autowired
    private RecordingHandler handler;
    @Autowired
    @Lazy
    private ClientByNetty client;
    @Autowired
    private ApplicationContext context;
    @Autowired
    private TestRestTemplate restTemplate;
    @Value("${local.server.port}")
    private int port;

    // Polls every 20 ms for up to five seconds, then asserts, so a condition that is never met
    // fails the test instead of passing silently.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    @Test
    @Order(1)
    void clientAndServerExchangeMessages() throws Exception {
        client.init();
        assertThat(client.getStatus()).isEqualTo(WebsocketStatusEnum.CONNECTED.getKey());
        // The server-side session for this client, used to send messages back to it.
        WebSocketSession session = handler.sessions.poll(5, TimeUnit.SECONDS);

        client.sendMessage("hello");
        assertThat(handler.texts.poll(5, TimeUnit.SECONDS)).isEqualTo("hello");
        assertThat(handler.sendMessage(session, Map.of("k", "v"))).isTrue();
        // The map is sent as JSON and reaches the client's distributor as that text.
        assertThat(DISTRIBUTED.poll(5, TimeUnit.SECONDS)).isEqualTo("{\"k\":\"v\"}");

        client.close();
        await(() -> WebsocketStatusEnum.DISCONNECTED.getKey().equals(client.getStatus()));
        assertThat(handler.closed.poll(5, TimeUnit.SECONDS)).isEqualTo(CloseStatus.NORMAL);
        // After close, the session is gone from sessionMap, and the wait below checks that no
        // Netty event loop threads remain.
        assertThat(MyWebSocketHandler.sessionMap).doesNotContainKey(session.getId());
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("nioEventLoopGroup")));
    }

    @Test
    @Order(2)
    void reConnectUsesFreshHandler() throws Exception {
        // reConnect must obtain a new WebSocketClientHandler from the context rather than reuse
        // the one from the first connection.
        WebSocketClientHandler used = context.getBean(WebSocketClientHandler.class);
        client.reConnect();
        assertThat(client.getStatus()).isEqualTo(WebsocketStatusEnum.CONNECTED.getKey());
        assertThat(context.getBean(WebSocketClientHandler.class)).isNotSameAs(used);
        assertThat(handler.sessions.poll(5, TimeUnit.SECONDS)).isNotNull();
        client.sendMessage("again");
        assertThat(handler.texts.poll(5, TimeUnit.SECONDS)).isEqualTo("again");
        client.close();
        await(() -> WebsocketStatusEnum.DISCONNECTED.getKey().equals(client.getStatus()));
    }

    @Test
    void interceptorKeepsRequestNum() throws Exception {
        StandardWebSocketClient wsClient = new StandardWebSocketClient();
        String url = "ws://127.0.0.1:" + port + "/app/ws";
        // The interceptor copies the requestNum query parameter into the session attributes;
        // without the parameter, no attribute is set.
        wsClient.doHandshake(new TextWebSocketHandler(), url + "?requestNum=R1").get(5, TimeUnit.SECONDS).close();
        assertThat(handler.sessions.poll(5, TimeUnit.SECONDS).getAttributes()).containsEntry("requestNum", "R1");
        wsClient.doHandshake(new TextWebSocketHandler(), url).get(5, TimeUnit.SECONDS).close();
        assertThat(handler.sessions.poll(5, TimeUnit.SECONDS).getAttributes()).doesNotContainKey("requestNum");
    }

    @Test
    void serverErrorPathsAndSockJs() {
        // The one-argument sendMessage returns false both for null and for this plain string.
        assertThat(handler.sendMessage(null)).isFalse();
        assertThat(handler.sendMessage("no session")).isFalse();
        // The path resolves under the /app context path; the SockJS info response reports the
        // websocket transport as enabled.
        assertThat(restTemplate.getForObject("/sock-js/info", String.class)).contains("\"websocket\":true");
    }
}
