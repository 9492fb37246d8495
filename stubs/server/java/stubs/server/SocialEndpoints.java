package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Discover and social endpoints of the backend replacement: the explore search's hashtag, user and
 * sound results, another user's profile with its video lists, the follower/following lists, and the hashtag and
 * sound pages with their follow and favourite marks ("hashtag_follows", "sound_follows",
 * "favourite_sounds", and the users one restricted or reported, "restricts", "user_reports": user id → {item: true}).
 *
 * State: "hashtags" (hashtag id → {hash_tag without '#', videos_views_count}) from the seed (the explore lists
 * answer the name with '#', the hashtag page without, as their screens add it); the start chain's "users" and
 * "tokens" (access_token → user_id); "follows" (follower id → {followed id: true}) and "videos"
 * (content id → {creator_id, sound_id, ...}) for the counts; "sounds" (sound id → {sound_title,
 * playlist_name, sound_thumb, duration_in_secs, audio_file}).
 */
final class SocialEndpoints {
    private SocialEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("api/explore_hashtags", (body, headers, state) -> exploreHashtags(body, state));
        s.on("api/explore_users", (body, headers, state) -> exploreUsers(body, state));
        s.on("api/explore_sounds", (body, headers, state) -> exploreSounds(body, state));
        s.on("api/explore_search", (body, headers, state) -> exploreSearch(body, state));
        s.on("api/get_trending_hashtags", (body, headers, state) -> trendingHashtags(body, state));
        s.on("api/get_user_activities", (body, headers, state) -> activitySummary(body, state));
        s.on("api/user_profile", (body, headers, state) -> userProfile(body, state));
        s.on("api/user_profile_by_name", (body, headers, state) -> userProfile(body, state));
        s.on("api/user_profile_videos", (body, headers, state) -> userProfile(body, state));
        s.on("api/get_user_posts", (body, headers, state) -> userPosts(body, state));
        s.on("api/get_user_followers", (body, headers, state) -> followList(body, state, true));
        s.on("api/get_user_following_list", (body, headers, state) -> followList(body, state, false));
        s.on("api/search_followers_v1", (body, headers, state) -> searchFollows(body, state));
        s.on("api/search_followers", (body, headers, state) -> searchFollows(body, state));
        s.on("api/get_user_likes", (body, headers, state) -> activityList(body, state, "likes"));
        s.on("api/get_user_comments", (body, headers, state) -> activityList(body, state, "comments"));
        s.on("api/get_user_mentions", (body, headers, state) -> activityList(body, state, "mentions"));
        s.on("api/get_hashtag_info", (body, headers, state) -> hashtagPage(body, state));
        s.on("api/get_content_by_hashtag", (body, headers, state) -> hashtagPage(body, state));
        s.on("api/follow_hashtag", (body, headers, state) -> toggle(body, state, "hashtag_follows",
                hashtagId(state, body.optString("hash_tag_object_id")), body.optBoolean("is_following")));
        s.on("api/get_sound_by_id", (body, headers, state) -> soundPage(body, state));
        s.on("api/get_original_sound", (body, headers, state) -> soundPage(body, state));
        s.on("api/follow_sound", (body, headers, state) -> toggle(body, state, "sound_follows",
                body.optString("sound_id"), body.optBoolean("is_following")));
        s.on("api/favourite_sound", (body, headers, state) -> toggle(body, state, "favourite_sounds",
                body.optString("sound_id"), body.optBoolean("is_favourite")));
        s.on("api/get_user_profile", (body, headers, state) -> userProfile(body, state));
        s.on("api/get_user_profile_by_name", (body, headers, state) -> userProfile(body, state));
        s.on("api/restrict_user", (body, headers, state) -> toggle(body, state, "restricts",
                body.optString("restrict_user_id"), body.optBoolean("is_restricted")));
        s.on("api/report_user", (body, headers, state) -> reportUser(body, state));
        s.on("api/explore_top_search_results", (body, headers, state) -> topSearchResults(body, state));
        s.on("api/explore_viewed_videos", (body, headers, state) -> videosMatching(body, state));
    }

    /** Keeps (on) or drops the asking user's mark on an item in a table of user id → {item: true}. */
    static JSONObject toggle(JSONObject body, State state, String table, String item, boolean on) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        if (item.isEmpty()) {
            return State.reply("error", "10008", null);
        }
        JSONObject set = state.table(table).optJSONObject(body.getString("user_id"));
        if (set == null) {
            set = new JSONObject();
            state.table(table).put(body.getString("user_id"), set);
        }
        if (on) {
            set.put(item, true);
        } else {
            set.remove(item);
        }
        return State.reply("success", "Record updated successfully", null);
    }

    private static boolean marked(State state, String table, String userId, String item) throws Exception {
        JSONObject set = state.table(table).optJSONObject(userId);
        return set != null && set.optBoolean(item, false);
    }

    /**
     * A hashtag's page, by its id (hash_tag_id) or its name (hash_tag, without '#'): the header, the
     * asking user's follow flag and a page of 10 videos carrying the tag (list_content) from
     * start_index. An unknown hashtag answers 10008.
     */
    static JSONObject hashtagPage(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        JSONObject tags = state.table("hashtags");
        String id = hashtagId(state, body.optString("hash_tag", body.optString("hash_tag_id", "")));
        if (id.isEmpty()) {
            return State.reply("error", "10008", null);
        }
        JSONObject tag = tags.getJSONObject(id);
        String me = body.getString("user_id");
        JSONArray all = new JSONArray();
        JSONObject videos = state.table("videos");
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            for (String t : video.optString("hash_tags").split("[\\s,]+")) {
                if (t.replace("#", "").equalsIgnoreCase(tag.optString("hash_tag"))) {
                    all.put(WatchingEndpoints.feedItem(video, me, state));
                    break;
                }
            }
        }
        JSONObject data = new JSONObject(tag.toString())
                .put("description", tag.optString("description"))
                .put("thumb", tag.optString("thumb"))
                .put("dynamic_link", tag.optString("dynamic_link"))
                .put("is_following", marked(state, "hashtag_follows", me, id))
                .put("list_content", page(all, body.optInt("start_index", 0), 10));
        return State.reply("success", "data found", data);
    }

    /** The id of the hashtag named by its id or its name (with or without '#'); "" for none. */
    static String hashtagId(State state, String idOrName) throws Exception {
        JSONObject tags = state.table("hashtags");
        if (tags.has(idOrName)) {
            return idOrName;
        }
        for (String key : tags.keySet()) {
            if (!idOrName.isEmpty() && tags.getJSONObject(key).optString("hash_tag").equalsIgnoreCase(idOrName.replace("#", ""))) {
                return key;
            }
        }
        return "";
    }

    /**
     * A sound's page: its fields, how many videos use it (as sound or original sound), the asking user's
     * favourite and follow flags and a page of 15 of those videos (list_videos) from start_index. An
     * unknown sound answers 10008.
     */
    static JSONObject soundPage(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String id = body.optString("sound_id", "");
        JSONObject sound = state.table("sounds").optJSONObject(id);
        if (sound == null) {
            return State.reply("error", "10008", null);
        }
        String me = body.getString("user_id");
        JSONArray all = new JSONArray();
        JSONObject videos = state.table("videos");
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            if (id.equals(video.optString("sound_id")) || id.equals(video.optString("original_sound_id"))) {
                all.put(WatchingEndpoints.feedItem(video, me, state));
            }
        }
        String audio = sound.optString("audio_file");
        JSONObject data = new JSONObject(sound.toString())
                .put("sound_id", id)
                .put("audio_file", audio.isEmpty() || audio.startsWith("http") ? audio
                        : "http://localhost:" + Integer.getInteger("server.port", 8765) + "/" + audio)
                .put("artist_names", sound.optString("artist_names"))
                .put("sound_thumb", sound.optString("sound_thumb"))
                .put("duration_in_secs", sound.optInt("duration_in_secs", 0))
                .put("lyric_start_time", sound.optInt("lyric_start_time", 0))
                .put("total_videos", String.valueOf(all.length()))
                .put("is_user_favourite", marked(state, "favourite_sounds", me, id))
                .put("is_user_following", marked(state, "sound_follows", me, id))
                .put("list_videos", page(all, body.optInt("start_index", 0), 15));
        return State.reply("success", "data found", data);
    }

    /**
     * Another user's profile, found by creator_id or else by user_name: the header fields, whether the
     * asking user follows them, and a page of 15 of their videos (list_videos) and of the videos they
     * liked (list_liked_videos) from start_index. An unknown user answers "User doesn't exist".
     */
    static JSONObject userProfile(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String me = body.getString("user_id");
        JSONObject users = state.table("users");
        JSONObject user = users.optJSONObject(body.optString("creator_id", ""));
        if (user == null) {
            String name = body.optString("user_name", "");
            for (String id : users.keySet()) {
                if (!name.isEmpty() && name.equalsIgnoreCase(users.getJSONObject(id).optString("user_name"))) {
                    user = users.getJSONObject(id);
                }
            }
        }
        if (user == null) {
            return State.reply("error", "User doesn't exist", null);
        }
        String id = user.getString("user_id");
        int from = body.optInt("start_index", 0);
        JSONArray own = new JSONArray();
        JSONArray liked = new JSONArray();
        int likes = 0;
        JSONObject videos = state.table("videos");
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            JSONObject likedBy = state.table("likes").optJSONObject(contentId);
            if (id.equals(video.optString("creator_id"))) {
                own.put(WatchingEndpoints.feedItem(video, me, state));
                likes += likedBy == null ? 0 : likedBy.length();
            } else if (likedBy != null && likedBy.optBoolean(id, false)) {
                liked.put(WatchingEndpoints.feedItem(video, me, state));
            }
        }
        JSONObject follows = state.table("follows").optJSONObject(me);
        JSONObject blocks = state.table("blocks").optJSONObject(me);
        JSONObject following = state.table("follows").optJSONObject(id);
        JSONObject data = new JSONObject()
                .put("user_id", id)
                .put("user_name", user.optString("user_name"))
                .put("full_name", user.optString("full_name"))
                .put("profession", user.optString("profession"))
                .put("profile_link", user.optString("profile_link"))
                .put("insta_link", user.optString("insta_link"))
                .put("about", user.optString("about"))
                .put("email", user.optString("email"))
                .put("user_pic", user.optString("user_pic"))
                .put("user_verified", user.optBoolean("user_verified", false))
                .put("user_followers", String.valueOf(followersOf(id, state)))
                .put("user_following", String.valueOf(following == null ? 0 : following.length()))
                .put("user_likes", String.valueOf(likes))
                .put("user_share_link", "http://localhost:" + Integer.getInteger("server.port", 8765) + "/user/" + id)
                .put("is_following", follows != null && follows.optBoolean(id, false))
                .put("is_blocked", blocks != null && blocks.optBoolean(id, false))
                .put("is_retsricted", marked(state, "restricts", me, id))
                .put("is_reported", marked(state, "user_reports", me, id))
                .put("list_videos", page(own, from, 15))
                .put("list_liked_videos", page(liked, from, 15));
        return State.reply("success", "data found", data);
    }

    /** The asking user's own videos (not deleted) of the content_status asked for, 18 a page from start_index, as feed items. */
    static JSONObject userPosts(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String me = body.getString("user_id");
        JSONArray mine = new JSONArray();
        JSONObject videos = state.table("videos");
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            if (me.equals(video.optString("creator_id")) && !video.optBoolean("deleted", false)
                    && video.optString("content_status", "published").equals(body.optString("content_status", "published"))) {
                mine.put(WatchingEndpoints.feedItem(video, me, state));
            }
        }
        return State.reply("success", "data found", page(mine, body.optInt("start_index", 0), 18));
    }

    private static JSONArray page(JSONArray all, int from, int size) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < all.length() && out.length() < size; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** A user row of the follower lists, with the asking user's follow flag (no button on oneself). */
    private static JSONObject followRow(String id, String me, State state) throws Exception {
        JSONObject u = state.table("users").getJSONObject(id);
        JSONObject mine = state.table("follows").optJSONObject(me);
        return new JSONObject().put("user_id", id).put("user_name", u.optString("user_name"))
                .put("full_name", u.optString("full_name")).put("user_pic", u.optString("user_pic")).put("date_since", "now")
                .put("is_following", mine != null && mine.optBoolean(id, false))
                .put("is_disable_follow", id.equals(me));
    }

    /** Who follows creator_id (followers) or whom creator_id follows, in id order. */
    private static java.util.List<String> follows(String id, State state, boolean followers) throws Exception {
        java.util.List<String> out = new java.util.ArrayList<>();
        JSONObject all = state.table("follows");
        for (String other : new java.util.TreeSet<>(state.table("users").keySet())) {
            JSONObject set = all.optJSONObject(followers ? other : id);
            if (set != null && set.optBoolean(followers ? id : other, false)) {
                out.add(other);
            }
        }
        return out;
    }

    /**
     * The followers (or following) of creator_id, 20 a page from start_index, with both totals and
     * suggestions: named users the asking user does not follow yet.
     */
    static JSONObject followList(JSONObject body, State state, boolean followers) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String me = body.getString("user_id");
        String id = body.optString("creator_id", me);
        JSONArray rows = new JSONArray();
        for (String other : follows(id, state, followers)) {
            rows.put(followRow(other, me, state));
        }
        JSONArray suggestions = new JSONArray();
        JSONObject mine = state.table("follows").optJSONObject(me);
        for (String other : new java.util.TreeSet<>(state.table("users").keySet())) {
            if (!other.equals(me) && !state.table("users").getJSONObject(other).optString("user_name").isEmpty()
                    && (mine == null || !mine.optBoolean(other, false))) {
                suggestions.put(followRow(other, me, state));
            }
        }
        JSONObject data = new JSONObject()
                .put("total_followers", String.valueOf(follows(id, state, true).size()))
                .put("total_following", String.valueOf(follows(id, state, false).size()))
                .put(followers ? "list_followers" : "list_following", page(rows, body.optInt("start_index", 0), 20))
                .put("list_suggestions", suggestions);
        return State.reply("success", "data found", data);
    }

    /**
     * The followers (is_followers true) or following of creator_id (the asking user when absent) whose
     * user or full name holds the keyword, 20 a page; "no data found" when none.
     */
    static JSONObject searchFollows(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String me = body.getString("user_id");
        String keyword = body.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
        JSONArray rows = new JSONArray();
        for (String other : follows(body.optString("creator_id", me), state, body.optBoolean("is_followers", true))) {
            JSONObject row = followRow(other, me, state);
            if ((row.optString("user_name") + " " + row.optString("full_name")).toLowerCase(Locale.ROOT).contains(keyword)) {
                rows.put(row);
            }
        }
        JSONArray out = page(rows, body.optInt("start_index", 0), 20);
        return out.length() == 0 ? State.reply("success", "no data found", new JSONArray())
                : State.reply("success", "data found", out);
    }

    /**
     * The suggestions under the explore search box: named users whose user or full name holds the
     * keyword, then hashtags whose name holds it (case-insensitive, each in id order), 20 a page from
     * start_index; "no data found" with an empty list when nothing matches.
     */
    static JSONObject exploreSearch(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String keyword = body.optString("keyword", "").trim().toLowerCase(Locale.ROOT).replace("#", "");
        JSONArray all = new JSONArray();
        JSONObject users = state.table("users");
        for (String id : new java.util.TreeSet<>(users.keySet())) {
            JSONObject u = users.getJSONObject(id);
            String name = u.optString("user_name", "");
            if (name.isEmpty()) {
                continue;
            }
            if ((name + " " + u.optString("full_name", "")).toLowerCase(Locale.ROOT).contains(keyword)) {
                all.put(new JSONObject().put("element_id", id).put("title", name)
                        .put("user_pic", u.optString("user_pic", "")).put("element_type", "user"));
            }
        }
        JSONObject tags = state.table("hashtags");
        for (String id : new java.util.TreeSet<>(tags.keySet())) {
            String name = tags.getJSONObject(id).optString("hash_tag", "");
            if (name.toLowerCase(Locale.ROOT).replace("#", "").contains(keyword)) {
                all.put(new JSONObject().put("element_id", id).put("title", "#" + name)
                        .put("user_pic", "").put("element_type", "hashtag"));
            }
        }
        int start = Math.max(0, body.optInt("start_index", 0));
        JSONArray page = new JSONArray();
        for (int i = start; i < all.length() && page.length() < 20; i++) {
            page.put(all.get(i));
        }
        if (page.length() == 0) {
            return State.reply("success", "no data found", page);
        }
        return State.reply("success", "record found", page);
    }

    /** The seeded hashtags as the explore tab's trends, each with its id, name, views and no videos yet. */
    static JSONObject trendingHashtags(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        JSONObject tags = state.table("hashtags");
        JSONArray data = new JSONArray();
        for (String id : new java.util.TreeSet<>(tags.keySet())) {
            JSONObject tag = tags.getJSONObject(id);
            data.put(new JSONObject().put("Id", id).put("hash_tag", "#" + tag.optString("hash_tag"))
                    .put("description", tag.optString("description", "")).put("videos_views_count", tag.optString("videos_views_count", "0"))
                    .put("thumb", "").put("list_content", new JSONArray()));
        }
        return State.reply("success", "record found", data);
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
            row.put("hash_tag", "#" + name);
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
        if (keyword.startsWith("@") || keyword.startsWith("#")) {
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
            JSONObject video = videos.getJSONObject(it.next());
            if (userId.equals(video.optString("creator_id")) && !video.optBoolean("deleted", false)) {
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
        if (keyword.startsWith("#")) {
            keyword = keyword.substring(1);
        }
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
                JSONObject video = videos.getJSONObject(it.next());
                if (id.equals(video.optString("sound_id")) || id.equals(video.optString("original_sound_id"))) {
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

    /**
     * The activity inbox summary of the session's user: who liked and who commented on the user's
     * videos (newest content first, up to 10 each), and who follows the user (with whether the user
     * follows back), and up to 10 comments that mention the user.
     */
    static JSONObject activitySummary(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String me = body.getString("user_id");
        JSONObject users = state.table("users");
        JSONObject videos = state.table("videos");
        JSONArray likes = new JSONArray();
        JSONArray comments = new JSONArray();
        JSONObject likeTable = state.table("likes");
        JSONObject commentTable = state.table("comments");
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            if (!me.equals(video.optString("creator_id")) || video.optBoolean("deleted", false)) {
                continue;
            }
            JSONObject likers = likeTable.optJSONObject(contentId);
            if (likers != null) {
                for (String liker : new java.util.TreeSet<>(likers.keySet())) {
                    if (!liker.equals(me) && likes.length() < 10) {
                        likes.put(activityItem(users.optJSONObject(liker), liker, video));
                    }
                }
            }
            for (String commentId : new java.util.TreeSet<>(commentTable.keySet())) {
                JSONObject c = commentTable.getJSONObject(commentId);
                String author = c.optString("user_id");
                if (contentId.equals(c.optString("content_unique_id")) && !author.equals(me) && comments.length() < 10) {
                    comments.put(activityItem(users.optJSONObject(author), author, video).put("comment", c.optString("comment")));
                }
            }
        }
        JSONArray followers = new JSONArray();
        JSONObject follows = state.table("follows");
        JSONObject mine = follows.optJSONObject(me);
        for (String follower : new java.util.TreeSet<>(follows.keySet())) {
            if (!follower.equals(me) && follows.getJSONObject(follower).optBoolean(me, false)) {
                followers.put(activityItem(users.optJSONObject(follower), follower, null)
                        .put("is_following", mine != null && mine.optBoolean(follower, false)));
            }
        }
        JSONObject data = new JSONObject().put("list_likes", likes).put("list_comments", comments)
                .put("list_mentions", page(activityList(body, state, "mentions").getJSONArray("data"), 0, 10))
                .put("list_followers", followers);
        return State.reply("success", "record found", data);
    }

    /**
     * One list of the activity inbox, 20 a page from start_index: who liked or commented on the user's
     * videos, or which comments mention "@user_name"; each row with the acting user, the video, the
     * comment and whether the user follows them. "no data found" when the page is empty.
     */
    static JSONObject activityList(JSONObject body, State state, String kind) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String me = body.getString("user_id");
        JSONObject users = state.table("users");
        JSONObject videos = state.table("videos");
        JSONObject mine = state.table("follows").optJSONObject(me);
        String mention = "@" + users.getJSONObject(me).optString("user_name", "");
        JSONArray rows = new JSONArray();
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            boolean own = me.equals(video.optString("creator_id"));
            JSONObject likers = state.table("likes").optJSONObject(contentId);
            if (kind.equals("likes") && own && likers != null) {
                for (String liker : new java.util.TreeSet<>(likers.keySet())) {
                    if (!liker.equals(me)) {
                        rows.put(activityItem(users.optJSONObject(liker), liker, video).put("comment", ""));
                    }
                }
            }
            JSONObject comments = state.table("comments");
            for (String commentId : new java.util.TreeSet<>(comments.keySet())) {
                JSONObject c = comments.getJSONObject(commentId);
                String author = c.optString("user_id");
                boolean mentioned = mention.length() > 1 && c.optString("comment").contains(mention);
                if (contentId.equals(c.optString("content_unique_id")) && !author.equals(me)
                        && (kind.equals("comments") && own || kind.equals("mentions") && mentioned)) {
                    rows.put(activityItem(users.optJSONObject(author), author, video).put("comment", c.optString("comment")));
                }
            }
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            row.put("user_pic", row.optString("")).put("is_following", mine != null && mine.optBoolean(row.getString("user_id"), false));
        }
        JSONArray out = page(rows, body.optInt("start_index", 0), 20);
        return out.length() == 0 ? State.reply("success", "no data found", new JSONArray())
                : State.reply("success", "data found", out);
    }

    /** One inbox row: the acting user and, for likes and comments, the video it happened on. */
    private static JSONObject activityItem(JSONObject user, String userId, JSONObject video) throws Exception {
        JSONObject item = new JSONObject().put("user_id", userId)
                .put("", user == null ? "" : user.optString("user_pic", ""))
                .put("date_since", "now")
                .put("full_name", user == null ? "" : user.optString("full_name", ""))
                .put("user_name", user == null ? "" : user.optString("user_name", ""))
                .put("content_unique_id", video == null ? "" : video.optString("content_unique_id"))
                .put("thumb_image", video == null ? "" : video.optString("thumb_image", ""));
        return item;
    }

    /** Reports another user with a reason (kept in "user_reports": reporter → {user id: true}, and the reason). */
    static JSONObject reportUser(JSONObject body, State state) throws Exception {
        String target = body.optString("report_user_id", "");
        if (signedIn(body, state) && !state.table("users").has(target)) {
            return State.reply("error", "User doesn't exist", null);
        }
        JSONObject reply = toggle(body, state, "user_reports", target, body.optBoolean("is_reported"));
        if ("success".equals(reply.getString("status"))) {
            state.list("user_report_reasons").put(new JSONObject().put("user_id", body.getString("user_id"))
                    .put("report_user_id", target).put("report_reason", body.optString("report_reason")));
        }
        return reply;
    }

    /** Videos (not deleted) whose title or hashtags hold the keyword, a page of 20 from start_index, as feed items. */
    static JSONObject videosMatching(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        String keyword = body.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
        JSONArray all = new JSONArray();
        JSONObject videos = state.table("videos");
        for (String contentId : new java.util.TreeSet<>(videos.keySet())) {
            JSONObject video = videos.getJSONObject(contentId);
            String text = (video.optString("title") + " " + video.optString("hash_tags")).toLowerCase(Locale.ROOT);
            if (!video.optBoolean("deleted", false) && text.contains(keyword)) {
                all.put(WatchingEndpoints.feedItem(video, body.getString("user_id"), state));
            }
        }
        return State.reply("success", "videos", page(all, Math.max(0, body.optInt("start_index", 0)), 20));
    }

    /**
     * The explore search's top tab: the first matching hashtag with its videos (or an empty one with
     * Id "000000000000000000000000"), and the first page of matching videos, accounts (with the
     * asking user's follow flag), users and sounds.
     */
    static JSONObject topSearchResults(JSONObject body, State state) throws Exception {
        if (!signedIn(body, state)) {
            return State.reply("error", "10000", null);
        }
        JSONObject search = new JSONObject(body.toString()).put("start_index", 0);
        JSONArray tags = exploreHashtags(search, state).getJSONArray("data");
        JSONObject top = new JSONObject().put("Id", "000000000000000000000000").put("hash_tag", "null")
                .put("videos_views_count", "0").put("list_content", new JSONArray());
        if (tags.length() > 0) {
            JSONObject tag = tags.getJSONObject(0);
            JSONObject tagPage = hashtagPage(new JSONObject(body.toString()).put("hash_tag_id", tag.getString("Id")), state);
            top = new JSONObject(tag.toString()).put("list_content", tagPage.getJSONObject("data").getJSONArray("list_content"));
        }
        JSONArray users = exploreUsers(search, state).getJSONArray("data");
        JSONArray accounts = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            accounts.put(new JSONObject(u.toString())
                    .put("is_following", marked(state, "follows", body.getString("user_id"), u.getString("user_id"))));
        }
        JSONObject data = new JSONObject().put("top_trending_hash_tag", top)
                .put("list_videos", videosMatching(search, state).getJSONArray("data"))
                .put("list_accounts", accounts).put("list_users", users)
                .put("list_sounds", exploreSounds(search, state).getJSONArray("data"));
        return State.reply("success", "data found", data);
    }
}
