/*
 * Serves sticker pages from the seed list "giphyStickers" and a generated single-colour 32×32 GIF
 * for each sticker, where the real GIPHY service serves its own catalogue of animated GIFs.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sticker search service the editor SDK calls: under "giphy/" it answers
 * GET v1/stickers/trending?offset&limit and GET v1/stickers/search?q&offset&limit with pages of the
 * stickers held in the seed ("giphyStickers"), and GET media/ID.gif with a small GIF of that sticker.
 * Every sticker request must carry a non-empty api_key, as the real service demands; otherwise 401.
 */
final class StickerEndpoints {
    static final String PREFIX = "/giphy/";

    private StickerEndpoints() {
    }

    static void register(BackendServer s) {
        s.context(PREFIX, ex -> serve(s, ex));
    }

    private static void serve(BackendServer s, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JSONArray stickers;
            synchronized (s.state) {
                stickers = new JSONArray(s.state.list("giphyStickers").toString());
            }
            if (path.startsWith("media/") && path.endsWith(".gif")) {
                String id = path.substring("media/".length(), path.length() - ".gif".length());
                JSONObject sticker = find(stickers, id);
                if (sticker == null) {
                    send(ex, 404, "text/plain", "no such sticker".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/gif", gif(sticker.optString("color", "#808080")));
                }
                return;
            }
            if (query.getOrDefault("api_key", "").isEmpty()) {
                sendJson(ex, 401, new JSONObject().put("message", "No API key found in request"));
                return;
            }
            String q;
            if (path.equals("v1/stickers/trending")) {
                q = null;
            } else if (path.equals("v1/stickers/search")) {
                q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            } else {
                sendJson(ex, 404, new JSONObject().put("message", "Not found"));
                return;
            }
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
            JSONArray matching = new JSONArray();
            for (int i = 0; i < stickers.length(); i++) {
                JSONObject st = stickers.getJSONObject(i);
                // Search here is a case-insensitive substring test on the title alone, whereas
                // GIPHY's search ranks results by relevance over more than titles.
                if (q == null || st.getString("title").toLowerCase(Locale.ROOT).contains(q)) {
                    matching.put(st);
                }
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + PREFIX + "media/";
            JSONArray data = new JSONArray();
            for (int i = offset; i < matching.length() && i < offset + limit; i++) {
                JSONObject st = matching.getJSONObject(i);
                String url = base + st.getString("id") + ".gif";
                // Each result carries only an id, a title and two image renditions holding just a
                // url, while GIPHY's image objects also give sizes such as width and height and
                // offer many more renditions.
                data.put(new JSONObject()
                        .put("id", st.getString("id"))
                        .put("title", st.getString("title"))
                        .put("images", new JSONObject()
                                .put("fixed_height_small", new JSONObject().put("url", url))
                                .put("original", new JSONObject().put("url", url))));
            }
            JSONObject pagination = new JSONObject()
                    .put("offset", offset)
                    .put("total_count", matching.length())
                    .put("count", data.length());
            // The reply has no "meta" block, which GIPHY responses include.
            sendJson(ex, 200, new JSONObject().put("data", data).put("pagination", pagination));
        } catch (JSONException | NumberFormatException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject find(JSONArray stickers, String id) throws JSONException {
        for (int i = 0; i < stickers.length(); i++) {
            if (stickers.getJSONObject(i).getString("id").equals(id)) {
                return stickers.getJSONObject(i);
            }
        }
        return null;
    }

    /** A small one-colour GIF made here, in the sticker's colour. */
    private static byte[] gif(String color) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
