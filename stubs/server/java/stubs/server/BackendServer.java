package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: a small HTTP server on this machine (JDK httpserver) that answers the
 * endpoints the app calls. Every request is a POST with a JSON body; every reply is
 * {"status": "success"|"error", "message": ..., "data": ...}. State lives in {@link State}, seeded from
 * server/seed.json. Each group of jobs registers its endpoints in {@link Endpoints}.
 */
public final class BackendServer {

    /** One endpoint: takes the request body (and headers), answers the reply body. */
    public interface Handler {
        JSONObject handle(JSONObject body, Map<String, String> headers, State state) throws Exception;
    }

    private static BackendServer running;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final State state;

    private BackendServer(int port) throws IOException {
        state = State.seeded();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        Endpoints.registerAll(this);
        http.start();
    }

    /** Starts the server once per JVM on the port of -Dserver.port (default 8765) and returns it. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer(Integer.getInteger("server.port", 8765));
            } catch (IOException e) {
                throw new IllegalStateException("backend replacement could not start", e);
            }
        }
        return running;
    }

    /** Registers the handler of one path ("" + the path after the base URL, e.g. "api/login"). */
    public void on(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /** Serves every request under a path prefix with a plain handler (for outside services that are not JSON POSTs). */
    public void context(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int q = p.indexOf('?');
        return q >= 0 ? p.substring(0, q) : p;
    }

    private void serve(HttpExchange ex) throws IOException {
        // Placeholder media of the seed (videos, thumbnails, sounds, pictures) and the original sounds made on
        // publishing, under media/, answered as files.
        String path = normalize(ex.getRequestURI().getPath());
        if (path.startsWith("media/") && !path.contains("..")) {
            byte[] made = CreateEndpoints.madeAudio(path);
            try (InputStream in = made != null ? new java.io.ByteArrayInputStream(made)
                    : BackendServer.class.getResourceAsStream("/server/" + path)) {
                if (in != null) {
                    byte[] bytes = in.readAllBytes();
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4"
                            : path.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg");
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes);
                    }
                    return;
                }
            }
        }
        JSONObject reply;
        int code = 200;
        try {
            Handler h = handlers.get(normalize(ex.getRequestURI().getPath()));
            if (h == null) {
                code = 404;
                reply = State.reply("error", "unknown endpoint " + ex.getRequestURI().getPath(), null);
            } else {
                String text = read(ex.getRequestBody());
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                Map<String, String> headers = new ConcurrentHashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
                synchronized (state) {
                    reply = h.handle(body, headers, state);
                }
            }
        } catch (JSONException e) {
            code = 400;
            reply = State.reply("error", "bad request: " + e.getMessage(), null);
        } catch (Exception e) {
            code = 500;
            reply = State.reply("error", String.valueOf(e), null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
