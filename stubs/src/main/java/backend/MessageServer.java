/*
 * Stand-in for the IPTV service's message server (the chat WebSocket of the ws_url setting), for
 * running and testing the app without the real service. Not part of the app. It takes the app's
 * login frame, records what the app sends and relays it to the device it names, answers a push
 * and a pull as the app waits for, and sends the app a frame given by its caller. The set-top boxes
 * are not rebuilt: a box is any client that logs in with the box's device id.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Frames are "f00|" (login, logout, server messages) or "f02|" (device to device) plus JSON. */
public final class MessageServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    /** Every frame the clients sent, in order. */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** The latest push (10102) to each device, by device id: what the box plays. */
    private final Map<String, JsonObject> playing = new ConcurrentHashMap<>();

    MessageServer(InetAddress address) {
        super(new InetSocketAddress(address, 0));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens. */
    MessageServer begin() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    /** Frames the clients sent so far. */
    public List<String> received() {
        return received;
    }

    /** Sends the frame to every connection logged in with the device id; returns how many. */
    public int send(String deviceId, String frame) {
        int n = 0;
        for (WebSocket c : getConnections()) {
            if (deviceId.equals(c.getAttachment()) && c.isOpen()) {
                c.send(frame);
                n++;
            }
        }
        return n;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String frame) {
        received.add(frame);
        JsonObject body;
        try {
            body = JsonParser.parseString(frame.substring(4)).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return;
        }
        int action = body.has("actiontype") ? body.get("actiontype").getAsInt() : 0;
        if (frame.startsWith("f00") && action == 10001) {
            conn.setAttachment(body.get("deviceid").getAsString());
        } else if (frame.startsWith("f00") && action == 99900) {
            conn.close();
        } else if (frame.startsWith("f02") && body.has("dstdeviceid")) {
            String dst = body.get("dstdeviceid").getAsString();
            String src = body.get("srcdeviceid").getAsString();
            send(dst, frame);
            JsonObject reply = new JsonObject();
            if (action == 10102) {
                playing.put(dst, body);
                reply.addProperty("actiontype", 10152);
                reply.addProperty("ret", 0);
            } else if (action == 10101 && playing.containsKey(dst)) {
                reply.addProperty("actiontype", 10151);
                reply.add("playstatus", playing.get(dst).get("playstatus"));
                reply.add("parameter", playing.get(dst).get("parameter").getAsJsonArray());
            } else {
                return;
            }
            send(src, "f02|" + reply);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        if (conn == null) {
            started.countDown();
        }
    }
}
