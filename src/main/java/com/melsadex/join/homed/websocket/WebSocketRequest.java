/*
 * Fields of one socket request; buildRequest fills all three, with type 1101.
 */
package com.melsadex.join.homed.websocket;

public final class WebSocketRequest {
    String command;
    public int type;
    public String value;
}
