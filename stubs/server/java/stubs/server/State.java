package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's data: one JSON document of named collections (users, tokens, videos, ...),
 * seeded from the resource server/seed.json and changed by the endpoints while the server runs.
 */
public final class State {
    public final JSONObject db;

    private State(JSONObject db) {
        this.db = db;
    }

    static State seeded() {
        try (InputStream in = State.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("server/seed.json is not on the class path");
            }
            JSONObject db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The seed's pictures are files of this server (media/...): their readers take whole URLs.
            String base = "http://localhost:" + Integer.getInteger("server.port", 8765) + "/";
            for (String table : new String[]{"users", "videos"}) {
                JSONObject rows = db.optJSONObject(table);
                for (String id : rows == null ? java.util.Collections.<String>emptySet() : rows.keySet()) {
                    String pic = rows.getJSONObject(id).optString("user_pic", "");
                    if (pic.startsWith("media/")) {
                        rows.getJSONObject(id).put("user_pic", base + pic);
                    }
                }
            }
            return new State(db);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server/seed.json could not be read", e);
        }
    }

    /** The collection of that name (created empty when missing): id → record. */
    public JSONObject table(String name) throws JSONException {
        JSONObject t = db.optJSONObject(name);
        if (t == null) {
            t = new JSONObject();
            db.put(name, t);
        }
        return t;
    }

    /** The list of that name (created empty when missing). */
    public JSONArray list(String name) throws JSONException {
        JSONArray a = db.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    /** The next number of a counter kept in the collection "counters". */
    public long nextId(String counter) throws JSONException {
        JSONObject c = table("counters");
        long n = c.optLong(counter, 1000) + 1;
        c.put(counter, n);
        return n;
    }

    /** A new random token. */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    /** The reply envelope every endpoint answers with. */
    public static JSONObject reply(String status, String message, Object data) {
        try {
            JSONObject r = new JSONObject();
            r.put("status", status);
            r.put("message", message == null ? "" : message);
            if (data != null) {
                r.put("data", data);
            }
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
