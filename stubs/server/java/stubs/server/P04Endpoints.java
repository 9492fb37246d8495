package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Discover and social endpoints of the backend replacement: so far the explore search's hashtag
 * and user and sound results.
 *
 * State: "hashtags" (hashtag id → {hash_tag, videos_views_count}) from the seed; P01's "users" and
 * "tokens" (access_token → user_id); "follows" (follower id → {followed id: true}) and "videos"
 * (content id → {user_id, sound_id, ...}) for the counts; "sounds" (sound id → {sound_title,
 * playlist_name, sound_thumb, duration_in_secs, audio_file}).
 */
final class P04Endpoints {
    private P04Endpoints() {
    }

    static void register(BackendServer s) {
        s.on("api/explore_hashtags", (body, headers, state) -> exploreHashtags(body, state));
        s.on("api/explore_users", (body, headers, state) -> exploreUsers(body, state));
        s.on("api/explore_sounds", (body, headers, state) -> exploreSounds(body, state));
    }

    /** The token must belong to the given user (the app reads the message 10000 as unauthorized). */
    static boolean signedIn(JSONObject body, State state) throws Exception {
        String userId = state.table("tokens").optString(body.optString("access_token", ""), "");
        return !userId.isEmpty() && userId.equals(body.optString("user_id", ""));
    }

    /**
     * Hashtags whose name holds the keyword (case-insensitive), in id order, a page of 20 from
     * start_index; an empty page ends the list.
     */
    static JSONObject exploreHashtags(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String keyword = body.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.startsWith("#")) {
            keyword = keyword.substring(1);
        }
        int start = Math.max(0, body.optInt("start_index", 0));
        JSONObject table = state.table("hashtags");
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Iterator<String> it = table.keys(); it.hasNext(); ) {
            ids.add(it.next());
        }
        ids.sort(java.util.Comparator.comparing(String::length).thenComparing(java.util.Comparator.naturalOrder()));
        JSONArray data = new JSONArray();
        int matched = 0;
        for (String id : ids) {
            JSONObject tag = table.getJSONObject(id);
            String name = tag.optString("hash_tag", "");
            if (!name.toLowerCase(Locale.ROOT).replace("#", "").contains(keyword)) {
                continue;
            }
            if (matched++ < start || data.length() >= 20) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("Id", id);
            row.put("hash_tag", name);
            row.put("videos_views_count", tag.optString("videos_views_count", "0"));
            data.put(row);
        }
        return State.reply("success", "hashtags", data);
    }

    /**
     * Users (other than guests without a name) whose user or full name holds the keyword
     * (case-insensitive), in id order, a page of 20 from start_index, with their followers and
     * posts counts.
     */
    static JSONObject exploreUsers(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String keyword = body.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.startsWith("@")) {
            keyword = keyword.substring(1);
        }
        int start = Math.max(0, body.optInt("start_index", 0));
        JSONObject users = state.table("users");
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            ids.add(it.next());
        }
        ids.sort(java.util.Comparator.comparing(String::length).thenComparing(java.util.Comparator.naturalOrder()));
        JSONArray data = new JSONArray();
        int matched = 0;
        for (String id : ids) {
            JSONObject user = users.getJSONObject(id);
            String name = user.optString("user_name", "");
            String fullName = user.optString("full_name", "");
            if (name.isEmpty() || !(name.toLowerCase(Locale.ROOT).contains(keyword)
                    || fullName.toLowerCase(Locale.ROOT).contains(keyword))) {
                continue;
            }
            if (matched++ < start || data.length() >= 20) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("user_id", id);
            row.put("user_name", name);
            row.put("full_name", fullName);
            row.put("user_pic", user.optString("user_pic", ""));
            row.put("user_followers", String.valueOf(followersOf(id, state)));
            row.put("user_posts", String.valueOf(postsOf(id, state)));
            row.put("is_verified", user.optBoolean("user_verified", false));
            data.put(row);
        }
        return State.reply("success", "users", data);
    }

    static int followersOf(String userId, State state) throws Exception {
        int n = 0;
        JSONObject follows = state.table("follows");
        for (Iterator<String> it = follows.keys(); it.hasNext(); ) {
            if (follows.getJSONObject(it.next()).optBoolean(userId, false)) {
                n++;
            }
        }
        return n;
    }

    static int postsOf(String userId, State state) throws Exception {
        int n = 0;
        JSONObject videos = state.table("videos");
        for (Iterator<String> it = videos.keys(); it.hasNext(); ) {
            if (userId.equals(videos.getJSONObject(it.next()).optString("user_id"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sounds whose title or playlist name holds the keyword (case-insensitive), in id order, a page
     * of 20 from start_index, with the count of videos made with each.
     */
    static JSONObject exploreSounds(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String keyword = body.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
        int start = Math.max(0, body.optInt("start_index", 0));
        JSONObject sounds = state.table("sounds");
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Iterator<String> it = sounds.keys(); it.hasNext(); ) {
            ids.add(it.next());
        }
        ids.sort(java.util.Comparator.comparing(String::length).thenComparing(java.util.Comparator.naturalOrder()));
        JSONObject videos = state.table("videos");
        JSONArray data = new JSONArray();
        int matched = 0;
        for (String id : ids) {
            JSONObject sound = sounds.getJSONObject(id);
            String title = sound.optString("sound_title", "");
            String playlist = sound.optString("playlist_name", "");
            if (!(title.toLowerCase(Locale.ROOT).contains(keyword) || playlist.toLowerCase(Locale.ROOT).contains(keyword))) {
                continue;
            }
            if (matched++ < start || data.length() >= 20) {
                continue;
            }
            int used = 0;
            for (Iterator<String> it = videos.keys(); it.hasNext(); ) {
                if (id.equals(videos.getJSONObject(it.next()).optString("sound_id"))) {
                    used++;
                }
            }
            JSONObject row = new JSONObject();
            row.put("sound_id", id);
            row.put("sound_title", title);
            row.put("playlist_name", playlist);
            row.put("sound_thumb", sound.optString("sound_thumb", ""));
            row.put("duration_in_secs", sound.optInt("duration_in_secs", 0));
            row.put("content_count", String.valueOf(used));
            row.put("audio_file", sound.optString("audio_file", ""));
            data.put(row);
        }
        return State.reply("success", "sounds", data);
    }
}
