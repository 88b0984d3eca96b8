package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import backend.BackendServer;

/**
 * The backend stand-in (stubs/) for tests: started once on a free loopback port, with the data
 * file named by the system property "backend.data" (stubs/backend-data.json by default). The app
 * is pointed at it through its own settings, the ones that MobileConfig.initSetPreferences reads.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = BackendServer.start(0,
                        new File(System.getProperty("backend.data", "stubs/backend-data.json")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Saves the server settings, as the domain settings screen does before a restart. */
    public static void pointApp(Context context) {
        String base = baseUrl();
        context.getSharedPreferences(MobileConfig.SP_KEY_SET, 0).edit()
                .putString("server_slave", base)
                .putString("server_access", base)
                .putString("server_ad", base + "delivery/multiAd.action")
                .putString("server_collect", base + "collect")
                .putString("ws_url", "ws://127.0.0.1:" + server.port() + "/chat")
                .commit();
    }
}
