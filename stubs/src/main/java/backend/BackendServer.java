/*
 * Stand-in for the IPTV service's backend (account, slave/media and ad servers in one), for
 * running and testing the app without the real service. Not part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server on 127.0.0.1 that answers the calls the app makes to SERVER_ACCESS,
 * SERVER_SLAVE and SERVER_AD; the call is chosen by the path (account/login, media/...).
 * Request parameters are taken from the query string, a form body or a JSON body alike.
 */
public final class BackendServer {

    /** ret code for a missing or unknown access token (the app treats 9021/9022 as "logged out"). */
    static final int RET_TOKEN_INVALID = 9022;

    private final HttpServer http;
    /** Where clients connect; see {@link #front()}. */
    private final ServerSocket front;
    /** The message WebSocket (ws_url, path /chat), reached through the front like the calls. */
    private final MessageServer messages;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(int port, Reader data) throws IOException {
        store = new Store(JsonParser.parseReader(data).getAsJsonObject());
        new AccountApi(store).register(this);
        new MediaApi(store).register(this);
        new UserDataApi(store).register(this);
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
        try {
            messages = new MessageServer(loopback).begin();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(port, 50, loopback);
        workers.execute(this::front);
    }

    /** Starts a server on the port (0 = any free port) with the data file. */
    public static BackendServer start(int port, File data) throws IOException {
        try (Reader r = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            return new BackendServer(port, r);
        }
    }

    /** Starts a server on the port (0 = any free port) with data read from the reader. */
    public static BackendServer start(int port, Reader data) throws IOException {
        return new BackendServer(port, data);
    }

    public int port() {
        return front.getLocalPort();
    }

    public MessageServer messages() {
        return messages;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop(0);
        try {
            messages.stop();
        } catch (InterruptedException ignored) {
            // stopping anyway
        }
        workers.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: backend.BackendServer <port> <data-file.json>");
            System.exit(2);
        }
        BackendServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("IPTV backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    /**
     * The JDK's HttpServer itself answers 400 "Bad request URI", before any handler runs, to a
     * request line whose URI java.net.URI refuses, such as the raw '|' the app sends to
     * media/music/get_info (postersize=1280x720|138x138); real servers take it. So clients connect
     * here: each connection's request line reaches the HttpServer with such characters escaped, and
     * the rest is passed on as it is. A connection carries one request (send() closes it).
     */
    private void front() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                workers.execute(() -> pipe(client, null, true));
            } catch (IOException e) {
                // the front was closed by stop()
            }
        }
    }

    /**
     * Copies from one socket to the other, the request line escaped, until either ends. From a
     * client (to is null), the request line chooses the server: the message WebSocket for /chat.
     */
    private void pipe(Socket from, Socket to, boolean requestLine) {
        try (from) {
            InputStream in = new java.io.BufferedInputStream(from.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c = requestLine ? in.read() : '\n'; c != '\n' && c >= 0; c = in.read()) {
                boolean plain = c == ' ' || c == '\r' || c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0;
                out.write(plain ? new byte[] {(byte) c} : String.format("%%%02X", c).getBytes(StandardCharsets.US_ASCII));
            }
            out.write(requestLine ? new byte[] {'\n'} : new byte[0]);
            Socket target = requestLine ? new Socket(http.getAddress().getAddress(),
                    out.toString(StandardCharsets.US_ASCII).startsWith("GET /chat") ? messages.getPort()
                            : http.getAddress().getPort()) : to;
            if (requestLine) {
                workers.execute(() -> pipe(target, from, false));
            }
            try (target) {
                out.writeTo(target.getOutputStream());
                in.transferTo(target.getOutputStream());
            }
        } catch (IOException closed) {
            // the other side closed the connection
        }
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        JsonElement handle(Request r) throws IOException;
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    /** A call that needs the access token returned by a login. */
    void user(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    /** A call that works without login. */
    void open(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = Request.read(ex, store);
            if (r.path.startsWith("httpdocsup/") && "GET".equals(ex.getRequestMethod())) {
                byte[] file = store.uploads.get(r.path);
                send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
                return;
            }
            if (r.path.startsWith("lyric/") && "GET".equals(ex.getRequestMethod())) {
                JsonObject m = store.music.get(r.path.substring(6).replace(".lrc", ""));
                byte[] text = m == null || !m.has("lyric") ? new byte[0] : m.get("lyric").getAsString().getBytes(StandardCharsets.UTF_8);
                send(ex, text.length == 0 ? 404 : 200, "text/plain;charset=UTF-8", text);
                return;
            }
            if (store.posterBase.startsWith("/") && r.path.startsWith(store.posterBase.substring(1))
                    && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, "image/jpeg", picture(r.path));
                return;
            }
            byte[] update = store.updateFile(r.path);
            if (update != null) {
                send(ex, 200, r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain;charset=UTF-8", update);
                return;
            }
            Route route = routes.get(r.path);
            if (route == null && r.path.startsWith("httpdocsup/")) {
                route = routes.get("httpdocsup/");
            }
            if (route == null) {
                send(ex, 404, "application/json", json(Store.fail(404, "no such call: " + r.path)));
                return;
            }
            JsonElement reply;
            if (route.needsLogin && r.session == null) {
                reply = Store.fail(RET_TOKEN_INVALID, "invalid accesstoken");
            } else {
                synchronized (store) {
                    reply = route.handler.handle(r);
                }
            }
            send(ex, 200, "application/json;charset=UTF-8", json(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(Store.fail(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** A plain one-colour JPEG in the size that the name ends with (name_246x138.jpg), its colour from the name. */
    private static byte[] picture(String name) throws IOException {
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$").matcher(name);
        boolean sized = size.find();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
                sized ? Math.min(Integer.parseInt(size.group(1)), 2000) : 140,
                sized ? Math.min(Integer.parseInt(size.group(2)), 2000) : 140, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | name.hashCode() & 0xbfbfbf));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private byte[] json(JsonElement e) {
        return gson.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- requests

    /** The parts of an HTTP request the calls read. */
    static final class Request {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        /** The body parsed as JSON when it is a JSON object (the app posts JSON as text/html). */
        JsonObject json;
        byte[] body = new byte[0];
        String contentType = "";
        Store.Session session;

        private Request(String path) {
            this.path = path;
        }

        static Request read(HttpExchange ex, Store store) throws IOException {
            String p = ex.getRequestURI().getRawPath();
            p = URLDecoder.decode(p, StandardCharsets.UTF_8);
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            Request r = new Request(p);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                r.body = buf.toByteArray();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = ct == null ? "" : ct;
            if (r.body.length > 0 && !r.contentType.startsWith("multipart/")) {
                String text = new String(r.body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        r.json = JsonParser.parseString(text).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                            JsonElement v = e.getValue();
                            if (v.isJsonPrimitive()) {
                                r.params.put(e.getKey(), v.getAsString());
                            } else if (!v.isJsonNull()) {
                                r.params.put(e.getKey(), v.toString());
                            }
                        }
                    } catch (RuntimeException notJson) {
                        // a body that only looks like JSON is left to the call
                    }
                } else if (text.contains("=")) {
                    parseQuery(text, r.params);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r.selfUrl = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            r.session = store.session(r.params.get("accesstoken"));
            return r;
        }

        private static void parseQuery(String q, Map<String, String> into) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException badEscape) {
                    into.put(k, v);
                }
            }
        }

        String get(String name) {
            return params.get(name);
        }

        String get(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        boolean has(String name) {
            String v = params.get(name);
            return v != null && !v.isEmpty();
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long getLong(String name, long def) {
            try {
                return Long.parseLong(get(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Base URL of this server as the client reached it, for links the replies contain. */
        String selfUrl;
    }
}
