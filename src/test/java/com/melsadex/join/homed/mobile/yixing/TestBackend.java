package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * The backend stand-in (stubs/) for tests, on a free loopback port, with the tests' own small data
 * (or the data file named by the system property "backend.data"). The app is pointed at it
 * through its own settings, the ones that MobileConfig.initSetPreferences reads.
 */
public final class TestBackend {
    /**
     * Servers are kept per data file and dropped parts for the whole run, so classes with the same
     * data share one server.
     */
    private static final Map<String, BackendServer> servers = new HashMap<>();
    /**
     * Empty means the full data.
     */
    private static String[] dropped = {};
    /**
     * This is the server that baseUrl last returned; messages() and pointApp use it, and before
     * the first baseUrl call it is null.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /** The next app start uses a backend whose data lacks these top-level parts. */
    public static void without(String... parts) {
        // This takes effect at the next baseUrl call, which is the next app start.
        dropped = parts;
    }

    public static synchronized String baseUrl() {
        // With no property set, without("ads") gives the key "[ads]" and without() gives "[]".
        String key = System.getProperty("backend.data", "") + Arrays.toString(dropped);
        server = servers.get(key);
        if (server == null) {
            try (Reader file = new FileReader(System.getProperty("backend.data",
                    "src/test/resources/backend/test-data.json"))) {
                JsonObject data = JsonParser.parseReader(file).getAsJsonObject();
                for (String part : dropped) {
                    data.remove(part);
                }
                server = BackendServer.start(0, new StringReader(data.toString()));
                servers.put(key, server);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** The message WebSocket stand-in of the backend that the app was last pointed at. */
    public static backend.MessageServer messages() {
        return server.messages();
    }

    /** Saves the server settings, as the domain settings screen does before a restart. */
    public static void pointApp(Context context) {
        String base = baseUrl();
        // commit writes the values synchronously, so they are saved before MobileConfig reads them
        // during super.onCreate.
        context.getSharedPreferences(MobileConfig.SP_KEY_SET, 0).edit()
                .putString("server_slave", base)
                .putString("server_access", base)
                .putString("server_ad", base + "delivery/multiAd.action")
                .putString("server_collect", base + "collect")
                .putString("ws_url", "ws://127.0.0.1:" + server.port() + "/chat")
                .commit();
    }
}
