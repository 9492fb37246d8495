package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creating: the video upload over the tus protocol and the publishing of the uploaded
 * video.
 * - files/ speaks tus 1.0.0: POST creates an upload of Upload-Length bytes and answers its
 *   Location; HEAD answers the upload's Upload-Offset and Upload-Length; PATCH (or POST with
 *   X-HTTP-Method-Override: PATCH) appends an application/offset+octet-stream chunk at the
 *   Upload-Offset the server holds (another offset gets 409) and answers the new offset; GET of a
 *   finished upload answers its bytes as video/mp4.
 * - api/publish_video (signed-in user only) stores a new video of that user in "videos", playing
 *   the uploaded file, with the "#tag" words of its title as its hashtags (api/update_content likewise);
 *   published without a sound (no sound_id, no original_sound_id), the video gets a new original sound
 *   in "sounds" (as its sound_id and original_sound_id), whose audio file (media/<sound id>.mp3) is the
 *   uploaded video's audio track.
 * - the sound lists of the choose-a-sound screens (signed-in user only): the explore page (an exclusive
 *   sound, trending sounds by the videos made with them, new releases by release date, playlists,
 *   genres), another exclusive sound than the ones already shown, the user's favourites, trending,
 *   latest, and the sounds of a playlist or a genre, 20 a page from start_index. The catalogue is
 *   "sounds" (sound id → {sound_title, artist_names, audio_file, playlist_id, genre, released, ...}),
 *   "playlists" and "sound_genres" of the seed; favourites are the sound pages' "favourite_sounds".
 */
final class CreateEndpoints {
    private CreateEndpoints() {
    }

    private static final String TUS_VERSION = "1.0.0";
    /** The bytes received of each upload, by upload id. */
    private static final Map<String, ByteArrayOutputStream> DATA = new ConcurrentHashMap<>();
    /** The declared length of each upload, by upload id. */
    private static final Map<String, Long> LENGTH = new ConcurrentHashMap<>();
    /** The audio files of the original sounds made on publishing, by path (media/<sound id>.mp3). */
    private static final Map<String, byte[]> AUDIO = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.context("/files/", CreateEndpoints::tus);
        s.on("api/publish_video", CreateEndpoints::publish);
        s.on("api/get_sounds", (b, h, st) -> signed(b, st, () -> soundsHome(b, st)));
        s.on("api/choose_different_sound", (b, h, st) -> signed(b, st, () -> differentSound(b, st)));
        s.on("api/get_favourite_sounds", (b, h, st) -> signed(b, st, () -> soundRows(b, st,
                id -> marked(st, "favourite_sounds", b.optString("user_id"), id), null)));
        s.on("api/trending", (b, h, st) -> signed(b, st, () -> soundRows(b, st, id -> true, "trending")));
        s.on("api/get_latest_sounds", (b, h, st) -> signed(b, st, () -> soundRows(b, st, id -> true, "released")));
        s.on("api/get_sounds_by_playlist", (b, h, st) -> signed(b, st, () -> soundRows(b, st,
                id -> b.optString("playlist_id").equals(st.table("sounds").getJSONObject(id).optString("playlist_id")), null)));
        s.on("api/get_sounds_by_genre", (b, h, st) -> signed(b, st, () -> soundRows(b, st,
                id -> b.optString("category_code").equals(st.table("sounds").getJSONObject(id).optString("genre")), null)));
        s.on("api/get_playlists", (b, h, st) -> signed(b, st, () -> State.reply("success", "data found", st.list("playlists"))));
        s.on("api/get_sound_genres", (b, h, st) -> signed(b, st, () -> State.reply("success", "data found", st.list("sound_genres"))));
        s.on("api/search_sounds", (b, h, st) -> signed(b, st, () -> soundRows(b, st, id -> {
            JSONObject sound = st.table("sounds").getJSONObject(id);
            String keyword = b.optString("keyword").trim().toLowerCase(java.util.Locale.ROOT);
            return (sound.optString("sound_title") + " " + sound.optString("artist_names")).toLowerCase(java.util.Locale.ROOT)
                    .contains(keyword);
        }, null)));
        s.on("api/request_publish_token", (b, h, st) -> signed(b, st, () -> publishToken(b, st)));
        s.on("api/get_content_info", (b, h, st) -> signed(b, st, () -> contentInfo(b, st)));
        s.on("api/update_content", (b, h, st) -> signed(b, st, () -> updateContent(b, st)));
        s.on("api/friends_by_user", (b, h, st) -> signed(b, st, () -> friends(b, st)));
        s.on("api/search_user", (b, h, st) -> signed(b, st, () -> searchUsers(b, st)));
        s.on("api/search_hashtags_v2", (b, h, st) -> signed(b, st, () -> searchHashtags(b, st)));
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
        video.put("hash_tags", hashtagsOf(state, video.getString("title")));
        video.put("friends_tagged", body.optString("friends_tagged", ""));
        video.put("posted_by", user == null ? body.optString("posted_by", "") : user.optString("user_name", ""));
        video.put("sound_id", body.optString("sound_id", ""));
        video.put("original_sound_id", body.optString("original_sound_id", ""));
        if (video.getString("sound_id").isEmpty() && video.getString("original_sound_id").isEmpty()) {
            String soundId = originalSound(state, file, video.getString("posted_by"), body.optInt("duration", 0));
            video.put("sound_id", soundId).put("original_sound_id", soundId);
        }
        video.put("allow_comments", body.optBoolean("allow_comments", true));
        video.put("privacy", body.optString("privacy", "public"));
        video.put("content_status", body.optString("content_status", "published"));
        video.put("duration", body.opt("duration") == null ? "" : String.valueOf(body.opt("duration")));
        video.put("views_count", "0");
        video.put("shares_count", 0);
        video.put("video_file", file);
        String thumb = AccountEndpoints.storeImage(state, "thumb-" + contentId, body.optString("thumb_image", ""));
        video.put("thumb_image", thumb == null ? "" : thumb);
        // the other keys the feeds read of every video: the sound's name and kind, the poster's picture
        JSONObject sound = state.table("sounds").optJSONObject(video.getString("sound_id").isEmpty()
                ? video.getString("original_sound_id") : video.getString("sound_id"));
        String poster = video.getString("posted_by");
        video.put("sound_name", sound == null ? "original sound - " + poster : sound.optString("sound_title"));
        video.put("sound_type", sound == null ? "original_audio" : sound.optString("sound_type", ""));
        video.put("sound_posted_by", sound == null ? poster : sound.optString("artist_names"));
        video.put("user_pic", user == null ? body.optString("user_pic", "") : user.optString("user_pic", ""));
        video.put("user_verified", user != null && user.optBoolean("user_verified", false));
        video.put("language", body.optString("language", ""));
        video.put("categories", body.optString("categories", ""));
        video.put("dynamic_link", "https://www.videoapp.example/download/" + contentId);
        video.put("allow_video", true);
        video.put("is_send_gift_coins", true);
        state.table("videos").put(contentId, video);
        JSONObject data = new JSONObject();
        data.put("content_unique_id", contentId);
        return State.reply("success", "Video published successfully", data);
    }

    /**
     * A video published without a sound gets its own original sound, as the seed's S001-S003: "original sound - "
     * and the poster, by the poster, its audio file the uploaded video's audio track (none when it has none).
     */
    static String originalSound(State state, String videoFile, String poster, int seconds) throws Exception {
        String id = "S" + state.nextId("sound");
        byte[] video = uploaded(videoFile.substring(videoFile.lastIndexOf('/') + 1));
        byte[] audio = video == null ? null : audioTrack(video);
        if (audio != null) {
            AUDIO.put("media/" + id + ".mp3", audio);
        }
        state.table("sounds").put(id, new JSONObject().put("sound_title", "original sound - " + poster)
                .put("artist_names", poster).put("playlist_name", "").put("sound_thumb", "")
                .put("audio_file", audio == null ? "" : "media/" + id + ".mp3").put("duration_in_secs", seconds)
                .put("lyric_start_time", 0).put("sound_type", "original_audio"));
        return id;
    }

    /** A video's audio track as mp3, taken out by Debian's ffmpeg as the seed's were; null when it has none. */
    private static byte[] audioTrack(byte[] video) throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("sound").toFile();
        java.io.File in = new java.io.File(dir, "video.mp4");
        java.io.File out = new java.io.File(dir, "audio.mp3");
        try {
            java.nio.file.Files.write(in.toPath(), video);
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", in.getPath(), "-vn", out.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return ffmpeg.waitFor() == 0 && out.length() > 0 ? java.nio.file.Files.readAllBytes(out.toPath()) : null;
        } finally {
            in.delete();
            out.delete();
            dir.delete();
        }
    }

    /** The audio file of an original sound made on publishing (media/<sound id>.mp3), or null. */
    static byte[] madeAudio(String path) {
        return AUDIO.get(path);
    }

    /** The "#tag" words of a caption, space-separated; a tag the server does not know yet joins "hashtags". */
    static String hashtagsOf(State state, String title) throws Exception {
        StringBuilder tags = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\w+)").matcher(title);
        while (m.find()) {
            if (SocialEndpoints.hashtagId(state, m.group(1)).isEmpty()) {
                state.table("hashtags").put(String.valueOf(state.nextId("hashtag")),
                        new JSONObject().put("hash_tag", m.group(1)).put("videos_views_count", "0"));
            }
            tags.append(tags.length() == 0 ? "" : " ").append("#").append(m.group(1));
        }
        return tags.toString();
    }

    private interface Call {
        JSONObject run() throws Exception;
    }

    private interface SoundFilter {
        boolean test(String soundId) throws Exception;
    }

    private static JSONObject signed(JSONObject body, State state, Call call) throws Exception {
        return SocialEndpoints.signedIn(body, state) ? call.run() : State.reply("error", "10000", null);
    }

    private static boolean marked(State state, String table, String userId, String item) throws Exception {
        JSONObject set = state.table(table).optJSONObject(userId);
        return set != null && set.optBoolean(item, false);
    }

    /** The catalogue's sounds (not the videos' original sounds) as the lists show them, with the user's favourite flag. */
    private static java.util.List<JSONObject> catalogue(State state, String userId) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONObject sounds = state.table("sounds");
        for (String id : new java.util.TreeSet<>(sounds.keySet())) {
            JSONObject sound = sounds.getJSONObject(id);
            if ("original_audio".equals(sound.optString("sound_type"))) {
                continue;
            }
            String audio = sound.optString("audio_file");
            int videos = 0;
            JSONObject all = state.table("videos");
            for (String contentId : all.keySet()) {
                if (id.equals(all.getJSONObject(contentId).optString("sound_id"))) {
                    videos++;
                }
            }
            out.add(new JSONObject(sound.toString()).put("sound_id", id)
                    .put("audio_file", audio.isEmpty() || audio.startsWith("http") ? audio
                            : "http://localhost:" + Integer.getInteger("server.port", 8765) + "/" + audio)
                    .put("is_user_favourite", marked(state, "favourite_sounds", userId, id))
                    .put("videos", videos));
        }
        return out;
    }

    /** Sorts by videos made with the sound ("trending") or release date ("released"), newest or most first. */
    private static void order(java.util.List<JSONObject> sounds, String by) {
        if ("trending".equals(by)) {
            sounds.sort((a, b) -> b.optInt("videos") - a.optInt("videos"));
        } else if ("released".equals(by)) {
            sounds.sort((a, b) -> b.optString("released").compareTo(a.optString("released")));
        }
    }

    /** A page of 20 catalogue sounds from start_index that pass the filter, in the given order; "no data found" when none. */
    static JSONObject soundRows(JSONObject body, State state, SoundFilter filter, String by) throws Exception {
        java.util.List<JSONObject> sounds = catalogue(state, body.optString("user_id"));
        order(sounds, by);
        org.json.JSONArray page = new org.json.JSONArray();
        int from = Math.max(body.optInt("start_index", 0), 0);
        int seen = 0;
        for (JSONObject sound : sounds) {
            if (filter.test(sound.getString("sound_id")) && seen++ >= from && page.length() < 20) {
                page.put(sound);
            }
        }
        return page.length() == 0 ? State.reply("success", "no data found", new org.json.JSONArray())
                : State.reply("success", "data found", page);
    }

    /** The explore page of the sound screen. */
    static JSONObject soundsHome(JSONObject body, State state) throws Exception {
        java.util.List<JSONObject> sounds = catalogue(state, body.optString("user_id"));
        if (sounds.isEmpty()) {
            return State.reply("error", "10008", null);
        }
        JSONObject exclusive = sounds.get(0);
        java.util.List<JSONObject> trending = new java.util.ArrayList<>(sounds);
        order(trending, "trending");
        java.util.List<JSONObject> latest = new java.util.ArrayList<>(sounds);
        order(latest, "released");
        JSONObject data = new JSONObject()
                .put("exclusive_sound", exclusive)
                .put("trending_sounds", new org.json.JSONArray(trending))
                .put("new_releases", new org.json.JSONArray(latest))
                .put("playlists", state.list("playlists"))
                .put("list_genres", state.list("sound_genres"));
        return State.reply("success", "data found", data);
    }

    /** Another exclusive sound than those in sound_id (comma-separated ids already shown); 10008 when none is left. */
    static JSONObject differentSound(JSONObject body, State state) throws Exception {
        java.util.Set<String> shown = new java.util.HashSet<>(java.util.Arrays.asList(body.optString("sound_id").split(",")));
        for (JSONObject sound : catalogue(state, body.optString("user_id"))) {
            if (!shown.contains(sound.getString("sound_id"))) {
                return State.reply("success", "data found", sound);
            }
        }
        return State.reply("error", "10008", null);
    }

    /** An id for the post about to be uploaded (kept in "publish_tokens": id → user id). */
    static JSONObject publishToken(JSONObject body, State state) throws Exception {
        String id = "P" + state.nextId("publish_token");
        state.table("publish_tokens").put(id, body.getString("user_id"));
        return State.reply("success", "token issued", id);
    }

    /** The session user's own video, or null. */
    private static JSONObject ownVideo(JSONObject body, State state) throws Exception {
        JSONObject video = state.table("videos").optJSONObject(body.optString("content_unique_id"));
        return video == null || video.optBoolean("deleted", false)
                || !body.getString("user_id").equals(video.optString("creator_id")) ? null : video;
    }

    /** The fields of one of the user's posts that the edit screen fills; "No data found" for another's or none. */
    static JSONObject contentInfo(JSONObject body, State state) throws Exception {
        JSONObject video = ownVideo(body, state);
        if (video == null) {
            return State.reply("error", "No data found", null);
        }
        JSONObject item = WatchingEndpoints.feedItem(video, body.getString("user_id"), state);
        JSONObject data = new JSONObject().put("title", item.optString("title"))
                .put("sound_name", item.optString("sound_name")).put("allow_comments", item.optBoolean("allow_comments", true))
                .put("video_file", item.optString("video_file")).put("content_unique_id", item.getString("content_unique_id"))
                .put("content_status", item.optString("content_status", "published"))
                .put("privacy", item.optString("privacy", "public")).put("thumb_image", item.optString("thumb_image"));
        return State.reply("success", "data found", data);
    }

    /** Stores the edited title, comment switch, privacy, status and (Base64) cover of one of the user's posts. */
    static JSONObject updateContent(JSONObject body, State state) throws Exception {
        JSONObject video = ownVideo(body, state);
        if (video == null) {
            return State.reply("error", "10000", null);
        }
        video.put("title", body.optString("title", video.optString("title")))
                .put("hash_tags", hashtagsOf(state, body.optString("title", video.optString("title"))))
                .put("allow_comments", body.optBoolean("allow_comments", video.optBoolean("allow_comments", true)))
                .put("privacy", body.optString("privacy", video.optString("privacy", "public")))
                .put("content_status", body.optString("content_status", video.optString("content_status", "published")));
        String thumb = AccountEndpoints.storeImage(state, "thumb-" + video.getString("content_unique_id"), body.optString("thumb_image", ""));
        if (thumb != null) {
            video.put("thumb_image", thumb);
        }
        return State.reply("success", "Record updated successfully", null);
    }

    private static JSONObject userRow(JSONObject user) throws Exception {
        return new JSONObject().put("user_id", user.getString("user_id")).put("user_name", user.optString("user_name"))
                .put("full_name", user.optString("full_name")).put("user_pic", user.optString("user_pic"));
    }

    /** The users the session user follows, to tag in a caption. */
    static JSONObject friends(JSONObject body, State state) throws Exception {
        JSONArray data = new JSONArray();
        JSONObject followed = state.table("follows").optJSONObject(body.getString("user_id"));
        for (String id : followed == null ? java.util.Collections.<String>emptySet() : new java.util.TreeSet<>(followed.keySet())) {
            JSONObject user = state.table("users").optJSONObject(id);
            if (user != null) {
                data.put(userRow(user));
            }
        }
        return State.reply("success", data.length() == 0 ? "no data found" : "data found", data);
    }

    /** Up to 20 named users (not the asking one) whose user or full name holds the keyword (an '@' aside). */
    static JSONObject searchUsers(JSONObject body, State state) throws Exception {
        String keyword = body.optString("keyword").trim().replace("@", "").toLowerCase(java.util.Locale.ROOT);
        JSONArray found = new JSONArray();
        JSONObject users = state.table("users");
        for (String id : new java.util.TreeSet<>(users.keySet())) {
            JSONObject user = users.getJSONObject(id);
            String names = (user.optString("user_name") + " " + user.optString("full_name")).toLowerCase(java.util.Locale.ROOT);
            if (found.length() < 20 && !id.equals(body.getString("user_id")) && !user.optString("user_name").isEmpty()
                    && names.contains(keyword)) {
                found.put(userRow(user));
            }
        }
        return State.reply("success", "data found", new JSONObject().put("AllUsers", found));
    }

    /** Up to 20 hashtags whose name holds the keyword (a '#' aside), with the count of videos carrying each. */
    static JSONObject searchHashtags(JSONObject body, State state) throws Exception {
        String keyword = body.optString("keyword").trim().replace("#", "").toLowerCase(java.util.Locale.ROOT);
        JSONArray data = new JSONArray();
        JSONObject tags = state.table("hashtags");
        JSONObject videos = state.table("videos");
        for (String id : new java.util.TreeSet<>(tags.keySet())) {
            String tag = tags.getJSONObject(id).optString("hash_tag");
            if (data.length() >= 20 || !tag.toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                continue;
            }
            int count = 0;
            for (String contentId : videos.keySet()) {
                for (String t : videos.getJSONObject(contentId).optString("hash_tags").split("[\\s,]+")) {
                    count += t.replace("#", "").equalsIgnoreCase(tag) ? 1 : 0;
                }
            }
            data.put(new JSONObject().put("hash_tag", tag).put("content_count", String.valueOf(count)));
        }
        return State.reply("success", data.length() == 0 ? "no data found" : "data found", data);
    }
}
