/*
 * Contract for handing a received websocket text message on for processing.
 */
package com.obbelia.websocket.client;

/**
 * websocket消息分发器接口
 */
public interface WebSocketMessageDistributor {

    void distributeMessage(String message);

}
