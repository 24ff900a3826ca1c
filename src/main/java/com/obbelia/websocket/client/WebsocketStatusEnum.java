/*
 * Connection states as integer keys with display names; ClientByNetty compares its status field
 * against these keys.
 */
package com.obbelia.websocket.client;

public enum WebsocketStatusEnum {

    // 连接成功
    CONNECTED(0, "连接成功"),

    // 连接断开
    DISCONNECTED(1, "连接断开");

    private Integer key;
    private String value;

    WebsocketStatusEnum(Integer code, String name) {
        this.key = code;
        this.value = name;
    }

    /**
     * Integer keys are boxed, so callers compare them with equals, as ClientByNetty does, not with
     * ==.
     */
    public Integer getKey() {
        return key;
    }


    public String getValue() {
        return value;
    }
}
