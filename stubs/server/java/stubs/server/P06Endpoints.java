package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Creating (part P06): the video upload over the tus protocol and the publishing of the uploaded
 * video.
 * - files/ speaks tus 1.0.0: POST creates an upload of Upload-Length bytes and answers its
 *   Location; HEAD answers the upload's Upload-Offset and Upload-Length; PATCH (or POST with
 *   X-HTTP-Method-Override: PATCH) appends an application/offset+octet-stream chunk at the
 *   Upload-Offset the server holds (another offset gets 409) and answers the new offset; GET of a
 *   finished upload answers its bytes as video/mp4.
 * - api/publish_video (signed-in user only) stores a new video of that user in "videos", playing
 *   the uploaded file.
 */
final class P06Endpoints {
    private P06Endpoints() {
    }

    private static final String TUS_VERSION = "1.0.0";
    /** The bytes received of each upload, by upload id. */
    private static final Map<String, ByteArrayOutputStream> DATA = new ConcurrentHashMap<>();
    /** The declared length of each upload, by upload id. */
    private static final Map<String, Long> LENGTH = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.context("/files/", P06Endpoints::tus);
        s.on("api/publish_video", P06Endpoints::publish);
    }

    static void tus(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase();
            }
            String path = ex.getRequestURI().getPath();
            String id = path.substring("/files/".length());
            ex.getResponseHeaders().set("Tus-Resumable", TUS_VERSION);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if ("POST".equals(method) && id.isEmpty()) {
                String length = ex.getRequestHeaders().getFirst("Upload-Length");
                long size;
                try {
                    size = Long.parseLong(length == null ? "" : length.trim());
                } catch (NumberFormatException e) {
                    empty(ex, 400);
                    return;
                }
                if (size < 0) {
                    empty(ex, 400);
                    return;
                }
                String newId = UUID.randomUUID().toString().replace("-", "");
                LENGTH.put(newId, size);
                DATA.put(newId, new ByteArrayOutputStream());
                String host = ex.getRequestHeaders().getFirst("Host");
                ex.getResponseHeaders().set("Location", "http://" + host + "/files/" + newId);
                empty(ex, 201);
                return;
            }
            ByteArrayOutputStream data = DATA.get(id);
            if (data == null) {
                empty(ex, 404);
                return;
            }
            long length = LENGTH.get(id);
            switch (method) {
                case "HEAD":
                    ex.getResponseHeaders().set("Upload-Offset", String.valueOf(data.size()));
                    ex.getResponseHeaders().set("Upload-Length", String.valueOf(length));
                    ex.sendResponseHeaders(200, -1);
                    ex.close();
                    return;
                case "PATCH": {
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type == null || !type.startsWith("application/offset+octet-stream")) {
                        empty(ex, 415);
                        return;
                    }
                    String offsetHeader = ex.getRequestHeaders().getFirst("Upload-Offset");
                    long offset;
                    try {
                        offset = Long.parseLong(offsetHeader == null ? "" : offsetHeader.trim());
                    } catch (NumberFormatException e) {
                        empty(ex, 400);
                        return;
                    }
                    byte[] chunk = ex.getRequestBody().readAllBytes();
                    synchronized (data) {
                        if (offset != data.size()) {
                            empty(ex, 409);
                            return;
                        }
                        if (offset + chunk.length > length) {
                            empty(ex, 413);
                            return;
                        }
                        data.write(chunk);
                        ex.getResponseHeaders().set("Upload-Offset", String.valueOf(data.size()));
                    }
                    empty(ex, 204);
                    return;
                }
                case "GET": {
                    if (data.size() < length) {
                        empty(ex, 404);
                        return;
                    }
                    byte[] bytes = data.toByteArray();
                    ex.getResponseHeaders().set("Content-Type", "video/mp4");
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes);
                    }
                    return;
                }
                default:
                    empty(ex, 405);
            }
        } catch (IOException e) {
            ex.close();
            throw e;
        }
    }

    /** The bytes of an upload the server holds (null for an unknown id). */
    static byte[] uploaded(String id) {
        ByteArrayOutputStream data = DATA.get(id);
        return data == null ? null : data.toByteArray();
    }

    private static void empty(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }

    static JSONObject publish(JSONObject body, Map<String, String> headers, State state) throws Exception {
        String userId = state.table("tokens").optString(body.optString("access_token", ""), "");
        if (userId.isEmpty() || !userId.equals(body.optString("user_id", ""))) {
            return State.reply("error", "10000", null);
        }
        String file = body.optString("video_file", "");
        if (file.isEmpty()) {
            return State.reply("error", "video_file is required", null);
        }
        JSONObject user = state.table("users").optJSONObject(userId);
        String contentId = "C" + state.nextId("content");
        JSONObject video = new JSONObject();
        video.put("content_unique_id", contentId);
        video.put("creator_id", userId);
        video.put("title", body.optString("title", ""));
        video.put("hash_tags", body.optString("hash_tags", ""));
        video.put("friends_tagged", body.optString("friends_tagged", ""));
        video.put("posted_by", user == null ? body.optString("posted_by", "") : user.optString("user_name", ""));
        video.put("sound_id", body.optString("sound_id", ""));
        video.put("original_sound_id", body.optString("original_sound_id", ""));
        video.put("allow_comments", body.optBoolean("allow_comments", true));
        video.put("privacy", body.optString("privacy", "public"));
        video.put("content_status", body.optString("content_status", "published"));
        video.put("duration", body.opt("duration") == null ? "" : String.valueOf(body.opt("duration")));
        video.put("views_count", "0");
        video.put("shares_count", 0);
        video.put("video_file", file);
        video.put("thumb_image", "");
        state.table("videos").put(contentId, video);
        JSONObject data = new JSONObject();
        data.put("content_unique_id", contentId);
        return State.reply("success", "Video published successfully", data);
    }
}
