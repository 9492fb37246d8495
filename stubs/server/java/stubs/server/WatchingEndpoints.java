package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The watching jobs' endpoints of the backend replacement: the for-you and following feeds, the feed by
 * content id, likes, follows, shares, reports, not-interested, deleting a video, comments (a page,
 * replies, posting, liking), gift and recharge packages, sending a gift and the two payment steps.
 *
 * State: "videos" (content_unique_id → video, seeded), "likes" (content id → {user id: true}),
 * "follows" (user id → {creator id: true}), "not_interested" (user id → {content id: true}),
 * "shares", "reports" (one record each), "comments" (comment id → comment), "comment_likes"
 * (comment id → {user id: true}), "coins" (user id → balance), "gift_packages", "recharge_packages"
 * (seeded lists), "transactions" (transaction id → payment), "gifts" (one record each), and the
 * profile prompts' "languages" and "interests" (seeded lists) with the user's fields they update. A request
 * is answered for a valid token only (message "10000" otherwise, as the start chain's endpoints do).
 */
final class WatchingEndpoints {
    private static final int PAGE = 10;

    private WatchingEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("v1/api/get_feed_by_content_id", (b, h, st) -> authed(b, st, () -> feedByContentId(b, st)));
        s.on("v2/api/get_feed_by_content_id", (b, h, st) -> authed(b, st, () -> feedByContentId(b, st)));
        s.on("api/get_feed_by_content_id", (b, h, st) -> authed(b, st, () -> feedByContentId(b, st)));
        s.on("api/get_user_following_feed", (b, h, st) -> authed(b, st, () -> followingFeed(b, st)));
        s.on("api/like", (b, h, st) -> authed(b, st, () -> like(b, st)));
        s.on("api/like_video", (b, h, st) -> authed(b, st, () -> like(b, st)));
        s.on("api/follow", (b, h, st) -> authed(b, st, () -> follow(b, st)));
        s.on("api/follow_user", (b, h, st) -> authed(b, st, () -> follow(b, st)));
        s.on("api/share", (b, h, st) -> authed(b, st, () -> share(b, st)));
        s.on("api/share_video", (b, h, st) -> authed(b, st, () -> share(b, st)));
        s.on("api/report", (b, h, st) -> authed(b, st, () -> report(b, st)));
        s.on("api/report_video", (b, h, st) -> authed(b, st, () -> report(b, st)));
        s.on("api/not_interested", (b, h, st) -> authed(b, st, () -> notInterested(b, st)));
        s.on("api/delete_video", (b, h, st) -> authed(b, st, () -> deleteVideo(b, st)));
        s.on("api/get_feed_comments_v2", (b, h, st) -> authed(b, st, () -> comments(b, st)));
        s.on("api/get_replies", (b, h, st) -> authed(b, st, () -> replies(b, st)));
        s.on("api/user_comment", (b, h, st) -> authed(b, st, () -> postComment(b, st)));
        s.on("api/user_comment_like", (b, h, st) -> authed(b, st, () -> likeComment(b, st)));
        s.on("api/gift_packages", (b, h, st) -> authed(b, st, () -> giftPackages(b, st)));
        s.on("api/send_gift", (b, h, st) -> authed(b, st, () -> sendGift(b, st)));
        s.on("api/recharge_packages", (b, h, st) -> authed(b, st, () -> rechargePackages(b, st)));
        s.on("api/init_payment", (b, h, st) -> authed(b, st, () -> initPayment(b, st)));
        s.on("api/process_payment", (b, h, st) -> authed(b, st, () -> processPayment(b, st)));
        s.on("api/languages", (b, h, st) -> State.reply("success", "data found", st.list("languages")));
        s.on("api/interests", (b, h, st) -> State.reply("success", "data found", st.list("interests")));
        s.on("api/update_languages", (b, h, st) -> authed(b, st, () -> updateProfile(b, st, "languages", "feed_languages")));
        s.on("api/update_interests", (b, h, st) -> authed(b, st, () -> updateProfile(b, st, "categories", "interests")));
        s.on("api/update_gender", (b, h, st) -> authed(b, st, () -> updateProfile(b, st, "gender", "gender")));
    }

    /** Stores one profile field of the user from the body's key; an empty value is refused. */
    static JSONObject updateProfile(JSONObject body, State state, String key, String field) throws Exception {
        String value = body.optString(key, "").trim();
        if (value.isEmpty()) {
            return State.reply("error", key + " is required", null);
        }
        state.table("users").getJSONObject(body.getString("user_id")).put(field, value);
        return State.reply("success", "Record updated successfully", null);
    }

    private interface Call {
        JSONObject run() throws Exception;
    }

    /** Runs the call only when the access token belongs to the given user. */
    private static JSONObject authed(JSONObject body, State state, Call call) throws Exception {
        String userId = state.table("tokens").optString(body.optString("access_token", ""), "");
        if (userId.isEmpty() || !userId.equals(body.optString("user_id", ""))) {
            return State.reply("error", "10000", null);
        }
        return call.run();
    }

    private static boolean in(State state, String table, String key, String member) throws Exception {
        JSONObject set = state.table(table).optJSONObject(key);
        return set != null && set.optBoolean(member, false);
    }

    private static void mark(State state, String table, String key, String member, boolean on) throws Exception {
        JSONObject set = state.table(table).optJSONObject(key);
        if (set == null) {
            set = new JSONObject();
            state.table(table).put(key, set);
        }
        if (on) {
            set.put(member, true);
        } else {
            set.remove(member);
        }
    }

    private static int size(State state, String table, String key) {
        try {
            JSONObject set = state.table(table).optJSONObject(key);
            return set == null ? 0 : set.length();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A video as the feeds hand it out, with the asking user's like and follow flags. */
    static JSONObject feedItem(JSONObject video, String userId, State state) throws Exception {
        JSONObject item = new JSONObject(video.toString());
        String id = video.getString("content_unique_id");
        item.put("likes_count", size(state, "likes", id));
        item.put("comments_count", countComments(state, id));
        item.put("shares_count", video.optInt("shares_count", 0));
        item.put("is_liked", in(state, "likes", id, userId));
        item.put("is_following", in(state, "follows", userId, video.getString("creator_id")));
        // Media paths in the seed are relative to this server.
        String base = "http://localhost:" + Integer.getInteger("server.port", 8765) + "/";
        for (String key : new String[]{"video_file", "thumb_image"}) {
            String path = item.optString(key, "");
            if (!path.isEmpty() && !path.startsWith("http")) {
                item.put(key, base + path);
            }
        }
        return item;
    }

    /** The videos a user may see in the for-you feed: not deleted and not marked not-interested. */
    private static JSONArray visibleVideos(State state, String userId) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject videos = state.table("videos");
        JSONArray ids = videos.names();
        if (ids == null) {
            return out;
        }
        java.util.List<String> sorted = new java.util.ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            sorted.add(ids.getString(i));
        }
        java.util.Collections.sort(sorted);
        for (String id : sorted) {
            JSONObject v = videos.getJSONObject(id);
            if (!v.optBoolean("deleted", false) && !in(state, "not_interested", userId, id)) {
                out.put(v);
            }
        }
        return out;
    }

    private static JSONArray page(JSONArray all, int from, String userId, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < all.length() && out.length() < PAGE; i++) {
            out.put(feedItem(all.getJSONObject(i), userId, state));
        }
        return out;
    }

    private static int startIndex(JSONObject body) {
        try {
            return Integer.parseInt(body.optString("start_index", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The for-you feed from start_index; a content id asked for (a deep link or a tapped video) comes
     * first on the first page. Answers data as an array of videos.
     */
    static JSONObject feedByContentId(JSONObject body, State state) throws Exception {
        String userId = body.getString("user_id");
        JSONArray all = visibleVideos(state, userId);
        String wanted = body.optString("content_unique_id", "");
        int from = startIndex(body);
        if (!wanted.isEmpty() && from == 0) {
            JSONArray ordered = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("content_unique_id").equals(wanted)) {
                    ordered.put(all.getJSONObject(i));
                }
            }
            for (int i = 0; i < all.length(); i++) {
                if (!all.getJSONObject(i).getString("content_unique_id").equals(wanted)) {
                    ordered.put(all.getJSONObject(i));
                }
            }
            all = ordered;
        }
        return State.reply("success", "data found", page(all, from, userId, state));
    }

    /** The videos of the creators the user follows; with none, suggested creators to follow. */
    static JSONObject followingFeed(JSONObject body, State state) throws Exception {
        String userId = body.getString("user_id");
        JSONArray all = visibleVideos(state, userId);
        JSONArray followed = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (in(state, "follows", userId, all.getJSONObject(i).getString("creator_id"))) {
                followed.put(all.getJSONObject(i));
            }
        }
        JSONObject data = new JSONObject();
        data.put("list_feed", page(followed, startIndex(body), userId, state));
        JSONArray suggestions = new JSONArray();
        if (followed.length() == 0) {
            JSONObject users = state.table("users");
            JSONArray ids = users.names();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject u = users.getJSONObject(ids.getString(i));
                if (!ids.getString(i).equals(userId) && u.optBoolean("creator", false)) {
                    JSONObject s = new JSONObject();
                    s.put("user_id", u.getString("user_id"));
                    s.put("user_name", u.optString("user_name", ""));
                    s.put("full_name", u.optString("full_name", ""));
                    s.put("user_pic", u.optString("user_pic", ""));
                    suggestions.put(s);
                }
            }
        }
        data.put("list_suggestions", suggestions);
        return State.reply("success", "data found", data);
    }

    private static JSONObject video(State state, JSONObject body) throws Exception {
        JSONObject v = state.table("videos").optJSONObject(body.optString("content_unique_id", ""));
        return v == null || v.optBoolean("deleted", false) ? null : v;
    }

    /** Likes (is_like) or unlikes (is_unlike) a video. */
    static JSONObject like(JSONObject body, State state) throws Exception {
        JSONObject v = video(state, body);
        if (v == null) {
            return State.reply("error", "video not found", null);
        }
        String id = v.getString("content_unique_id");
        boolean on = body.optBoolean("is_like", false) && !body.optBoolean("is_unlike", false);
        mark(state, "likes", id, body.getString("user_id"), on);
        JSONObject data = new JSONObject();
        data.put("likes_count", size(state, "likes", id));
        data.put("is_liked", on);
        return State.reply("success", on ? "Liked successfully" : "Unliked successfully", data);
    }

    /** Follows (is_following true) or unfollows a creator, named by creator_id. */
    static JSONObject follow(JSONObject body, State state) throws Exception {
        String creatorId = body.optString("creator_id", "");
        String userId = body.getString("user_id");
        if (!state.table("users").has(creatorId) || creatorId.equals(userId)) {
            return State.reply("error", "user not found", null);
        }
        boolean on = body.optBoolean("is_following", false);
        mark(state, "follows", userId, creatorId, on);
        JSONObject data = new JSONObject();
        data.put("is_following", on);
        return State.reply("success", "Record updated successfully", data);
    }

    /** Counts a share of a video and keeps its medium. */
    static JSONObject share(JSONObject body, State state) throws Exception {
        JSONObject v = video(state, body);
        if (v == null) {
            return State.reply("error", "video not found", null);
        }
        v.put("shares_count", v.optInt("shares_count", 0) + 1);
        state.list("shares").put(new JSONObject(body.toString()));
        return State.reply("success", "Record inserted successfully", null);
    }

    /** Keeps a report of a video with its reason. */
    static JSONObject report(JSONObject body, State state) throws Exception {
        if (video(state, body) == null) {
            return State.reply("error", "video not found", null);
        }
        if (body.optString("report_reason", "").trim().isEmpty()) {
            return State.reply("error", "report_reason is required", null);
        }
        state.list("reports").put(new JSONObject(body.toString()));
        return State.reply("success", "Record inserted successfully", null);
    }

    /** Leaves the video out of the user's for-you feed from now on. */
    static JSONObject notInterested(JSONObject body, State state) throws Exception {
        JSONObject v = video(state, body);
        if (v == null) {
            return State.reply("error", "video not found", null);
        }
        mark(state, "not_interested", body.getString("user_id"), v.getString("content_unique_id"), true);
        return State.reply("success", "Record inserted successfully", null);
    }

    /** Deletes a video of the asking user; another's video is refused. */
    static JSONObject deleteVideo(JSONObject body, State state) throws Exception {
        JSONObject v = video(state, body);
        if (v == null) {
            return State.reply("error", "video not found", null);
        }
        if (!v.getString("creator_id").equals(body.getString("user_id"))) {
            return State.reply("error", "not your video", null);
        }
        v.put("deleted", true);
        return State.reply("success", "Video deleted successfully", null);
    }

    private static int countComments(State state, String contentId) throws Exception {
        int n = 0;
        JSONObject all = state.table("comments");
        JSONArray ids = all.names();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (all.getJSONObject(ids.getString(i)).getString("content_unique_id").equals(contentId)) {
                n++;
            }
        }
        return n;
    }

    /** The comments under one parent ("" = top level) of a video, oldest first. */
    private static java.util.List<JSONObject> commentsOf(State state, String contentId, String parentId) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONObject all = state.table("comments");
        JSONArray ids = all.names();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = all.getJSONObject(ids.getString(i));
            if ((contentId == null || c.getString("content_unique_id").equals(contentId))
                    && c.getString("parent_comment_id").equals(parentId)) {
                out.add(c);
            }
        }
        out.sort((a, b) -> Long.compare(a.optLong("seq"), b.optLong("seq")));
        return out;
    }

    private static JSONObject commentItem(JSONObject c, String userId, State state) throws Exception {
        JSONObject item = new JSONObject();
        String id = c.getString("comment_id");
        item.put("comment_id", id);
        item.put("parent_comment_id", c.getString("parent_comment_id"));
        item.put("comment", c.getString("comment"));
        item.put("replies_count", String.valueOf(commentsOf(state, null, id).size()));
        item.put("likes_count", String.valueOf(size(state, "comment_likes", id)));
        item.put("user_pic", c.optString("user_pic", ""));
        item.put("user_name", c.optString("user_name", ""));
        item.put("posted", "just now");
        item.put("is_liked", in(state, "comment_likes", id, userId));
        item.put("total_comments_for_video", String.valueOf(countComments(state, c.getString("content_unique_id"))));
        return item;
    }

    /** A page of a video's top-level comments, with whether comments are allowed. */
    static JSONObject comments(JSONObject body, State state) throws Exception {
        JSONObject v = video(state, body);
        if (v == null) {
            return State.reply("error", "video not found", null);
        }
        String userId = body.getString("user_id");
        boolean allowed = v.optBoolean("allow_comments", true);
        JSONObject data = new JSONObject();
        data.put("allow_comments", allowed);
        data.put("total_comments_for_video", countComments(state, v.getString("content_unique_id")));
        JSONArray list = new JSONArray();
        java.util.List<JSONObject> top = commentsOf(state, v.getString("content_unique_id"), "");
        for (int i = startIndex(body); allowed && i < top.size() && list.length() < PAGE; i++) {
            list.put(commentItem(top.get(i), userId, state));
        }
        if (list.length() > 0) {
            data.put("feed_Comments", list);
            data.put("comment_msg", JSONObject.NULL);
        } else {
            data.put("feed_Comments", JSONObject.NULL);
            data.put("comment_msg", allowed ? "Be the first one to comment" : "Comments are turned off");
        }
        return State.reply("success", "data found", data);
    }

    /** The replies of one comment, oldest first. */
    static JSONObject replies(JSONObject body, State state) throws Exception {
        String parentId = body.optString("comment_id", "");
        if (!state.table("comments").has(parentId)) {
            return State.reply("error", "comment not found", null);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : commentsOf(state, null, parentId)) {
            list.put(commentItem(c, body.getString("user_id"), state));
        }
        return State.reply("success", "data found", list);
    }

    /** Posts a comment, or a reply when parent_comment_id names a comment of the same video. */
    static JSONObject postComment(JSONObject body, State state) throws Exception {
        JSONObject v = video(state, body);
        if (v == null) {
            return State.reply("error", "video not found", null);
        }
        if (!v.optBoolean("allow_comments", true)) {
            return State.reply("error", "Comments are turned off", null);
        }
        String text = body.optString("comment", "").trim();
        if (text.isEmpty()) {
            return State.reply("error", "comment is required", null);
        }
        String parentId = body.optString("parent_comment_id", "");
        JSONObject parent = state.table("comments").optJSONObject(parentId);
        if (!parentId.isEmpty() && (parent == null
                || !parent.getString("content_unique_id").equals(v.getString("content_unique_id")))) {
            return State.reply("error", "comment not found", null);
        }
        JSONObject c = new JSONObject();
        long seq = state.nextId("comment");
        c.put("comment_id", String.valueOf(seq));
        c.put("seq", seq);
        c.put("content_unique_id", v.getString("content_unique_id"));
        c.put("parent_comment_id", parentId);
        c.put("comment", text);
        c.put("user_id", body.getString("user_id"));
        c.put("user_name", body.optString("user_name", ""));
        c.put("user_pic", body.optString("user_pic", ""));
        state.table("comments").put(c.getString("comment_id"), c);
        return State.reply("success", "Comment posted successfully", commentItem(c, body.getString("user_id"), state));
    }

    /** Likes (is_like) or unlikes a comment. */
    static JSONObject likeComment(JSONObject body, State state) throws Exception {
        String id = body.optString("comment_id", "");
        if (!state.table("comments").has(id)) {
            return State.reply("error", "comment not found", null);
        }
        boolean on = body.optBoolean("is_like", false) && !body.optBoolean("is_unlike", false);
        mark(state, "comment_likes", id, body.getString("user_id"), on);
        return State.reply("success", on ? "Liked successfully" : "Unliked successfully", null);
    }

    private static int balance(State state, String userId) throws Exception {
        return state.table("coins").optInt(userId, 0);
    }

    /** The user's coin balance and the gift packages. */
    static JSONObject giftPackages(JSONObject body, State state) throws Exception {
        JSONObject data = new JSONObject();
        data.put("balance_coins", balance(state, body.getString("user_id")));
        data.put("gift_packages", state.list("gift_packages"));
        return State.reply("success", "data found", data);
    }

    /** Moves a gift package's coins from the sender to the receiver when the balance covers it. */
    static JSONObject sendGift(JSONObject body, State state) throws Exception {
        String userId = body.getString("user_id");
        String receiverId = body.optString("receiver_id", "");
        JSONObject pack = null;
        JSONArray packs = state.list("gift_packages");
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getInt("gift_package_id") == body.optInt("gift_package_id", -1)) {
                pack = packs.getJSONObject(i);
            }
        }
        if (pack == null || !state.table("users").has(receiverId) || receiverId.equals(userId)) {
            return State.reply("error", "gift package or receiver not found", null);
        }
        int coins = Integer.parseInt(pack.getString("coins"));
        if (balance(state, userId) < coins) {
            return State.reply("error", "Insufficient coins", null);
        }
        state.table("coins").put(userId, balance(state, userId) - coins);
        state.table("coins").put(receiverId, balance(state, receiverId) + coins);
        JSONObject gift = new JSONObject(body.toString());
        gift.remove("access_token");
        gift.put("coins", coins);
        state.list("gifts").put(gift);
        JSONObject data = new JSONObject();
        data.put("balance_coins", balance(state, userId));
        return State.reply("success", "Transaction completed successfully", data);
    }

    /** The user's coin balance and the coin packages for sale. */
    static JSONObject rechargePackages(JSONObject body, State state) throws Exception {
        JSONObject data = new JSONObject();
        data.put("balance_coins", balance(state, body.getString("user_id")));
        data.put("purchase_packages", state.list("recharge_packages"));
        return State.reply("success", "data found", data);
    }

    /** Opens a pending transaction for a coin package (amount and coins must match one). */
    static JSONObject initPayment(JSONObject body, State state) throws Exception {
        JSONArray packs = state.list("recharge_packages");
        JSONObject pack = null;
        for (int i = 0; i < packs.length(); i++) {
            JSONObject p = packs.getJSONObject(i);
            if (p.getInt("coins") == body.optInt("coins", -1)
                    && Math.abs(p.getDouble("amount") - body.optDouble("amount", -1)) < 1.0) {
                pack = p;
            }
        }
        if (pack == null) {
            return State.reply("error", "package not found", null);
        }
        String id = "T" + state.nextId("transaction");
        JSONObject t = new JSONObject();
        t.put("transaction_id", id);
        t.put("user_id", body.getString("user_id"));
        t.put("trancation_amount", pack.getDouble("amount"));
        t.put("coins", pack.getInt("coins"));
        t.put("payment_status", "pending");
        state.table("transactions").put(id, t);
        return State.reply("success", "Transaction initiated", t);
    }

    /**
     * Closes a pending transaction of the user. Only a "success" status with a purchase token credits
     * the coins; any other status closes it unpaid.
     */
    static JSONObject processPayment(JSONObject body, State state) throws Exception {
        String userId = body.getString("user_id");
        JSONObject t = state.table("transactions").optJSONObject(body.optString("transaction_id", ""));
        if (t == null || !t.getString("user_id").equals(userId) || !t.getString("payment_status").equals("pending")) {
            return State.reply("error", "transaction not found", null);
        }
        String status = body.optString("payment_status", "");
        boolean paid = status.equalsIgnoreCase("success") && !body.optString("purchase_token", "").isEmpty();
        t.put("payment_status", paid ? "success" : (status.isEmpty() ? "failed" : status));
        if (paid) {
            state.table("coins").put(userId, balance(state, userId) + t.getInt("coins"));
        }
        JSONObject data = new JSONObject();
        data.put("balance_coins", balance(state, userId));
        data.put("payment_status", t.getString("payment_status"));
        return State.reply("success", paid ? "Payment successful" : "Payment not completed", data);
    }
}
