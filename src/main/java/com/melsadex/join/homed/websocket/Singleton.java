/*
 * Holds a static WebSocketManager reference that WebSocketManager.getInstance fills.
 */
package com.melsadex.join.homed.websocket;

public final class Singleton {
    static WebSocketManager webSocketManager;
    private Singleton() {}

    static final class SingletonHolder {
        static Singleton instance = new Singleton();
    }

}
