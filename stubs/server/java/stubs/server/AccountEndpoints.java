package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account and settings endpoints of the backend replacement: the profile editors
 * (bio, name, user name, Instagram and YouTube links, gender, profession), the invite link, the account's devices and the notification
 * preferences.
 *
 * State: the start chain's "users" (user_id → profile) and "tokens" (access_token → user_id); the profile
 * fields are kept on the user record, the eight notification flags in "notification_settings"
 * (user_id → flags; a user without a record has all of them on). Changes of the sign-in details
 * (mobile, e-mail with its code in "email_change_otps", password) are noted in "account_activities";
 * pictures sent as Base64 are kept in "images" (name → Base64) and served under images/; terms and
 * privacy are plain pages.
 */
final class AccountEndpoints {
    private AccountEndpoints() {
    }

    private static final String[] NOTIFICATION_FLAGS = {"enable_push_notifications", "notify_likes",
            "notify_comments", "notify_followers", "notify_mentions", "notify_direct_messages",
            "notify_videos_followed", "notify_videos_suggestions"};

    static void register(BackendServer s) {
        s.on("api/update_bio", (body, headers, state) -> updateField(body, state, "bio", "bio"));
        s.on("api/update_name", (body, headers, state) -> updateField(body, state, "full_name", "full_name"));
        s.on("api/update_insta_link", (body, headers, state) -> updateField(body, state, "profile_link", "insta_link"));
        s.on("api/update_gender", (body, headers, state) -> updateField(body, state, "gender", "gender"));
        s.on("api/update_profession", (body, headers, state) -> updateField(body, state, "profession", "profession"));
        s.on("api/update_username", (body, headers, state) -> updateUsername(body, state));
        s.on("api/update_youtube_link", (body, headers, state) -> updateField(body, state, "youtube_link", "youtube_link"));
        s.on("api/get_referral_link", (body, headers, state) -> referralLink(body, headers, state));
        s.on("api/get_user_devices", (body, headers, state) -> userDevices(body, state));
        s.on("api/get_notification_preferences", (body, headers, state) -> notificationPreferences(body, state));
        s.on("api/update_notifications", (body, headers, state) -> updateNotifications(body, state));
        // The privacy screen and its details screen read and write the same record.
        s.on("api/get_user_privacy", (body, headers, state) -> privacy(body, state));
        s.on("api/get_privacy_settings", (body, headers, state) -> privacy(body, state));
        s.on("api/set_user_privacy", (body, headers, state) -> updatePrivacy(body, state));
        s.on("api/update_privacy_settings", (body, headers, state) -> updatePrivacy(body, state));
        s.on("api/block_user", (body, headers, state) -> block(body, state));
        s.on("api/get_user_profile_info", (body, headers, state) -> profileInfo(body, state));
        s.on("api/blocked_accounts", (body, headers, state) -> blockedAccounts(body, state));
        s.on("api/profile", (body, headers, state) -> accountDetails(body, state));
        s.on("api/delete_account", (body, headers, state) -> deleteAccount(body, state));
        s.on("api/user_logout", (body, headers, state) -> logout(body, state));
        s.on("api/get_interests", (body, headers, state) -> State.reply("success", "data found", state.list("interests")));
        s.on("api/wallet_transactions", (body, headers, state) -> wallet(body, state));
        s.on("api/redeem_transactions", (body, headers, state) -> wallet(body, state));
        s.on("api/add_paytm_no", (body, headers, state) -> paytmNumber(body, state));
        s.on("api/update_paytm_no", (body, headers, state) -> paytmNumber(body, state));
        s.on("api/paytm_wallet_transfer", (body, headers, state) -> transfer(body, state));
        s.on("api/check_mobile", (body, headers, state) -> checkNewMobile(body, state));
        s.on("api/update_user_mobile", (body, headers, state) -> updateMobile(body, state));
        s.on("api/generate_email_otp", (body, headers, state) -> emailChangeCode(body, state));
        s.on("api/verify_account_email", (body, headers, state) -> verifyNewEmail(body, state));
        s.on("api/update_password", (body, headers, state) -> updatePassword(body, state));
        s.on("api/get_account_activities", (body, headers, state) -> accountActivities(body, state));
        s.on("api/upload_user_pic", (body, headers, state) -> uploadPicture(body, state));
        s.context("/images/", AccountEndpoints::serveImage);
        s.context("/terms", ex -> page(ex, "Terms of use", "By using the app you agree to post only your own content and to respect other users."));
        s.context("/privacy", ex -> page(ex, "Privacy policy", "The app keeps your profile, your videos and your settings to run your account."));
    }

    /** The account's sign-in details: e-mail, gender, birth date, mobile with its code, and a mask for a set password. */
    static JSONObject accountDetails(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject data = new JSONObject().put("email", user.optString("email")).put("gender", user.optString("gender"))
                .put("password", user.optString("password").isEmpty() ? "" : "********")
                .put("dob", user.optString("dob")).put("mobile", user.optString("mobile"))
                .put("tel_code", user.optString("tel_code"));
        return State.reply("success", "data found", data);
    }

    /** Deletes the account: the user record and every session token of the user. */
    static JSONObject deleteAccount(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String id = user.getString("user_id");
        dropTokens(state, id);
        state.table("users").remove(id);
        return State.reply("success", "Account deleted successfully", null);
    }

    /**
     * Ends the session: the request's token no longer signs the user in, and the sending device is
     * no longer bound to the user, so its next registration (api/login) gets a new guest.
     */
    static JSONObject logout(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        state.table("tokens").remove(body.getString("access_token"));
        JSONObject device = state.table("devices").optJSONObject(body.optString("device_id", ""));
        if (device != null && user.getString("user_id").equals(device.optString("user_id"))) {
            state.table("devices").remove(body.optString("device_id", ""));
        }
        return State.reply("success", "Logged out successfully", null);
    }

    private static void dropTokens(State state, String userId) throws Exception {
        JSONObject tokens = state.table("tokens");
        for (String token : new java.util.ArrayList<>(tokens.keySet())) {
            if (userId.equals(tokens.optString(token))) {
                tokens.remove(token);
            }
        }
    }

    /**
     * The wallet: the coin balance, the coins' history newest first (gifts received and sent, coins
     * bought, coins transferred out), the stored wallet number, and whether coins can be redeemed (a
     * verified user with a balance above zero).
     */
    static JSONObject wallet(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String id = user.getString("user_id");
        JSONArray history = new JSONArray();
        JSONArray gifts = state.list("gifts");
        for (int i = gifts.length() - 1; i >= 0; i--) {
            JSONObject gift = gifts.getJSONObject(i);
            boolean received = id.equals(gift.optString("receiver_id"));
            if (received || id.equals(gift.optString("user_id"))) {
                JSONObject other = state.table("users").optJSONObject(gift.optString(received ? "user_id" : "receiver_id"));
                String name = other == null ? "" : other.optString("user_name");
                history.put(coinRow(gift.optInt("coins"), (received ? "Gift from " : "Gift to ") + name,
                        other == null ? "" : other.optString("user_pic"), received));
            }
        }
        JSONObject payments = state.table("transactions");
        for (String key : new java.util.TreeSet<>(payments.keySet()).descendingSet()) {
            JSONObject t = payments.getJSONObject(key);
            if (id.equals(t.optString("user_id")) && "success".equals(t.optString("payment_status"))) {
                history.put(coinRow(t.optInt("coins"), "Bought " + t.optInt("coins") + " coins", "", true));
            } else if (id.equals(t.optString("user_id")) && "transfer".equals(t.optString("payment_status"))) {
                history.put(coinRow(t.optInt("coins"), "Redeemed to " + t.optString("paytm_no"), "", false));
            }
        }
        int balance = state.table("coins").optInt(id, 0);
        JSONObject data = new JSONObject().put("total_coins", balance).put("is_reedem", user.optBoolean("user_verified", false) && balance > 0)
                .put("paytm_no", user.optString("paytm_no")).put("list_coins", history);
        return State.reply("success", "data found", data);
    }

    private static JSONObject coinRow(int coins, String comment, String pic, boolean received) throws Exception {
        return new JSONObject().put("coins", String.valueOf(coins)).put("comment", comment)
                .put("gift_user_pic", pic).put("is_coins_received", received);
    }

    /** Keeps the user's wallet number with its country code; an empty number is refused. */
    static JSONObject paytmNumber(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String number = body.optString("paytm_no", "").trim();
        if (number.isEmpty()) {
            return State.reply("error", "paytm_no is required", null);
        }
        user.put("paytm_no", number).put("paytm_tel_code", body.optString("tel_code", ""));
        return State.reply("success", "Record updated successfully", new JSONObject().put("paytm_no", number));
    }

    /**
     * Redeems coins to the user's wallet number: a verified user only (10014 otherwise), never more
     * coins than the balance; the coins leave the balance and the transfer is kept as a transaction.
     */
    static JSONObject transfer(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        if (!user.optBoolean("user_verified", false)) {
            return State.reply("error", "10014", null);
        }
        String id = user.getString("user_id");
        int coins = body.optInt("coins", 0);
        int balance = state.table("coins").optInt(id, 0);
        if (coins <= 0 || coins > balance) {
            return State.reply("error", "Insufficient coins", null);
        }
        state.table("coins").put(id, balance - coins);
        String transaction = "R" + state.nextId("transaction");
        state.table("transactions").put(transaction, new JSONObject().put("transaction_id", transaction)
                .put("user_id", id).put("coins", coins).put("payment_status", "transfer")
                .put("paytm_no", body.optString("paytm_no")).put("transfer_amount", body.opt("transfer_amount")));
        return State.reply("success", "Transaction completed successfully",
                new JSONObject().put("total_coins", balance - coins));
    }

    /** The user the token belongs to, or null when the token is unknown or names another user. */
    static JSONObject sessionUser(JSONObject body, State state) throws Exception {
        String userId = state.table("tokens").optString(body.optString("access_token", ""), "");
        if (userId.isEmpty() || !userId.equals(body.optString("user_id", ""))) {
            return null;
        }
        return state.table("users").optJSONObject(userId);
    }

    /** Stores one non-empty profile field sent under bodyKey as the user's userKey. */
    static JSONObject updateField(JSONObject body, State state, String bodyKey, String userKey) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String value = body.optString(bodyKey, "").trim();
        if (value.isEmpty()) {
            return State.reply("error", bodyKey + " is required", null);
        }
        user.put(userKey, value);
        return State.reply("success", "updated", null);
    }

    /** A new user name: 6 to 20 characters, and no other user may hold it (case aside). */
    static JSONObject updateUsername(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String name = body.optString("user_name", "").trim();
        if (name.length() < 6 || name.length() > 20) {
            return State.reply("error", "user_name must have 6 to 20 characters", null);
        }
        JSONObject users = state.table("users");
        for (String id : users.keySet()) {
            if (!id.equals(user.getString("user_id")) && name.equalsIgnoreCase(users.getJSONObject(id).optString("user_name"))) {
                return State.reply("error", "10007", null);
            }
        }
        user.put("user_name", name);
        return State.reply("success", "updated", null);
    }

    /** The devices registered ("devices") to the session's user; the sending one is marked. */
    static JSONObject userDevices(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONArray list = new JSONArray();
        JSONObject devices = state.table("devices");
        for (String deviceId : devices.keySet()) {
            JSONObject device = devices.getJSONObject(deviceId);
            if (!user.getString("user_id").equals(device.optString("user_id"))) {
                continue;
            }
            JSONObject details = device.optJSONObject("details");
            JSONObject item = new JSONObject();
            item.put("device_model", details == null ? "" : details.optString("model", ""));
            item.put("last_login", details == null ? "" : details.optString("last_login", ""));
            item.put("is_current_device", deviceId.equals(body.optString("device_id")));
            list.put(item);
        }
        if (list.length() == 0) {
            return State.reply("error", "no devices", null);
        }
        return State.reply("success", "data found", list);
    }

    /**
     * The user's invite link: made once (a referral code per user) on the host the app called, then
     * kept on the user record as "referal_link".
     */
    static JSONObject referralLink(JSONObject body, java.util.Map<String, String> headers, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        if (user.optString("referal_link", "").isEmpty()) {
            String code = "R" + state.nextId("referral_code");
            user.put("referral_code", code);
            user.put("referal_link", "http://" + headers.getOrDefault("host", "localhost") + "/invite/" + code);
        }
        return State.reply("success", "data found", new JSONObject().put("referal_link", user.getString("referal_link")));
    }

    static JSONObject notificationPreferences(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject saved = state.table("notification_settings").optJSONObject(user.getString("user_id"));
        JSONObject data = new JSONObject();
        for (String flag : NOTIFICATION_FLAGS) {
            data.put(flag, saved == null || saved.optBoolean(flag, true));
        }
        return State.reply("success", "data found", data);
    }

    static JSONObject updateNotifications(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject flags = new JSONObject();
        for (String flag : NOTIFICATION_FLAGS) {
            if (!(body.opt(flag) instanceof Boolean)) {
                return State.reply("error", flag + " is required", null);
            }
            flags.put(flag, body.getBoolean(flag));
        }
        state.table("notification_settings").put(user.getString("user_id"), flags);
        return State.reply("success", "updated", null);
    }

    /** Body key the screens send -> key the screens read back, for the eleven privacy settings. */
    private static final String[][] PRIVACY_KEYS = {
            {"private_account", "private_account"}, {"suggest_account", "suggest_account_to_others"},
            {"personalized_ads", "personalized_ads"}, {"download_videos", "download_videos"},
            {"direct_messages", "direct_messages_allowed"}, {"duet_videos", "duet_videos_allowed"},
            {"react_videos", "react_videos_allowed"}, {"view_liked_videos", "view_liked_videos_allowed"},
            {"comment_videos", "comment_videos_allowed"}, {"filter_spam_comments", "filter_spam_comments"},
            {"filter_keywords", "filter_keywords"}};

    /** The user's stored privacy settings; "no data found" until they were first saved. */
    static JSONObject privacy(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject stored = state.table("privacy").optJSONObject(user.getString("user_id"));
        if (stored == null) {
            return State.reply("success", "no data found", null);
        }
        return State.reply("success", "record found", new JSONObject(stored.toString()));
    }

    /** Stores all eleven settings as sent (each one must be present). */
    static JSONObject updatePrivacy(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject stored = new JSONObject();
        for (String[] key : PRIVACY_KEYS) {
            if (!body.has(key[0])) {
                return State.reply("error", key[0] + " is required", null);
            }
            stored.put(key[1], body.get(key[0]));
        }
        state.table("privacy").put(user.getString("user_id"), stored);
        return State.reply("success", "settings updated successfully", null);
    }

    /** Blocks (is_blocked true) or unblocks another user for the session's user. */
    static JSONObject block(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String other = body.optString("block_user_id", "");
        if (other.isEmpty() || other.equals(user.getString("user_id")) || !state.table("users").has(other)) {
            return State.reply("error", "invalid user", null);
        }
        JSONObject blocks = state.table("blocks").optJSONObject(user.getString("user_id"));
        if (blocks == null) {
            blocks = new JSONObject();
            state.table("blocks").put(user.getString("user_id"), blocks);
        }
        if (body.optBoolean("is_blocked", false)) {
            blocks.put(other, true);
        } else {
            blocks.remove(other);
        }
        return State.reply("success", "Record updated successfully", null);
    }

    private static final String OFFSET_KEY = "start_index";

    /** The accounts the session's user blocked, 20 a page from the offset the list sends. */
    static JSONObject blockedAccounts(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject blocks = state.table("blocks").optJSONObject(user.getString("user_id"));
        org.json.JSONArray list = new org.json.JSONArray();
        if (blocks != null) {
            for (String id : new java.util.TreeSet<>(blocks.keySet())) {
                JSONObject other = state.table("users").optJSONObject(id);
                if (other == null) continue;
                list.put(new JSONObject().put("user_id", id).put("user_name", other.optString("user_name"))
                        .put("full_name", other.optString("full_name")).put("user_pic", other.optString("user_pic")));
            }
        }
        int from = Math.max(0, body.optInt(OFFSET_KEY, 0));
        org.json.JSONArray page = new org.json.JSONArray();
        for (int i = from; i < list.length() && page.length() < 20; i++) {
            page.put(list.get(i));
        }
        if (page.length() == 0) {
            return State.reply("success", "no data found", null);
        }
        return State.reply("success", "record found", page);
    }

    /** The session user's own profile header: names, picture, counts of posts, followers and following. */
    static JSONObject profileInfo(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String userId = user.getString("user_id");
        int posts = 0;
        JSONObject videos = state.table("videos");
        for (String id : videos.keySet()) {
            JSONObject v = videos.getJSONObject(id);
            if (userId.equals(v.optString("creator_id")) && !v.optBoolean("deleted", false)) {
                posts++;
            }
        }
        int followers = 0;
        JSONObject follows = state.table("follows");
        for (String follower : follows.keySet()) {
            if (follows.getJSONObject(follower).optBoolean(userId, false)) {
                followers++;
            }
        }
        JSONObject mine = follows.optJSONObject(userId);
        JSONObject data = new JSONObject()
                .put("user_name", user.optString("user_name", ""))
                .put("full_name", user.optString("full_name", ""))
                .put("user_pic", user.optString("user_pic", ""))
                .put("user_verified", user.optBoolean("user_verified", false))
                .put("user_posts", String.valueOf(posts))
                .put("user_followers", String.valueOf(followers))
                .put("user_following", String.valueOf(mine == null ? 0 : mine.length()))
                .put("referal_link", user.optString("referral_link", ""))
                .put("about", user.optString("bio", user.optString("about", "")))
                .put("profile_link", user.optString("youtube_link", ""))
                .put("insta_link", user.optString("insta_link", ""))
                .put("profession", user.optString("profession", ""));
        return State.reply("success", "record found", data);
    }

    /** The user with that mobile number other than the given user, or null. */
    private static JSONObject otherWithMobile(State state, String mobile, String userId) throws Exception {
        JSONObject users = state.table("users");
        for (String id : users.keySet()) {
            if (!id.equals(userId) && mobile.equals(users.getJSONObject(id).optString("mobile"))) {
                return users.getJSONObject(id);
            }
        }
        return null;
    }

    /** A new number for the account: success while no other account has it, 10001 when one has. */
    static JSONObject checkNewMobile(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String mobile = body.optString("mobile", "").trim();
        if (mobile.isEmpty()) {
            return State.reply("error", "mobile is required", null);
        }
        return otherWithMobile(state, mobile, user.getString("user_id")) != null
                ? State.reply("error", "10001", null) : State.reply("success", "Mobile number available", null);
    }

    /** Stores the number (verified on the phone) and its country code on the account; 10001 when another has it. */
    static JSONObject updateMobile(JSONObject body, State state) throws Exception {
        JSONObject checked = checkNewMobile(body, state);
        if (!"success".equals(checked.getString("status"))) {
            return checked;
        }
        JSONObject user = sessionUser(body, state);
        user.put("mobile", body.getString("mobile").trim()).put("tel_code", body.optString("tel_code", ""));
        accountActivity(state, user, "Your mobile number was changed", "mobile");
        return State.reply("success", "Record updated successfully", null);
    }

    /**
     * A six-digit code for a new e-mail address of the account, kept (with the address) in
     * "email_change_otps" where a mail server would deliver it; an address another account holds answers 10003.
     */
    static JSONObject emailChangeCode(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String email = body.optString("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return State.reply("error", "a valid email is required", null);
        }
        JSONObject users = state.table("users");
        for (String id : users.keySet()) {
            if (!id.equals(user.getString("user_id")) && email.equalsIgnoreCase(users.getJSONObject(id).optString("email"))) {
                return State.reply("error", "10003", null);
            }
        }
        String otp = String.format(java.util.Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1000000));
        state.table("email_change_otps").put(user.getString("user_id"), new JSONObject().put("email", email).put("otp", otp));
        return State.reply("success", "OTP sent", null);
    }

    /** Checks the code sent for the new address and makes it the account's verified e-mail; 10005 for a wrong code. */
    static JSONObject verifyNewEmail(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONObject pending = state.table("email_change_otps").optJSONObject(user.getString("user_id"));
        if (pending == null || !pending.getString("otp").equals(body.optString("otp"))
                || !pending.getString("email").equalsIgnoreCase(body.optString("email", "").trim())) {
            return State.reply("error", "10005", null);
        }
        state.table("email_change_otps").remove(user.getString("user_id"));
        user.put("email", pending.getString("email")).put("email_verified", true);
        accountActivity(state, user, "Your email address was changed", "email");
        return State.reply("success", "Record updated successfully", null);
    }

    /** A new password of 6 to 15 characters for the account. */
    static JSONObject updatePassword(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String password = body.optString("password", "");
        if (password.length() < 6 || password.length() > 15) {
            return State.reply("error", "Password must be 6 to 15 characters", null);
        }
        user.put("password", password);
        accountActivity(state, user, "Your password was changed", "password");
        return State.reply("success", "Record updated successfully", null);
    }

    /** Notes a change of the account's sign-in details in "account_activities" (the account updates list). */
    private static void accountActivity(State state, JSONObject user, String text, String type) throws Exception {
        state.list("account_activities").put(new JSONObject().put("user_id", user.getString("user_id"))
                .put("activity_date", java.time.LocalDate.now().toString()).put("activity", text)
                .put("activity_type", type));
    }

    /** The account updates of the session's user, newest first. */
    static JSONObject accountActivities(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        JSONArray all = state.list("account_activities");
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (user.getString("user_id").equals(all.getJSONObject(i).optString("user_id"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return State.reply("success", mine.length() == 0 ? "no data found" : "data found", mine);
    }

    /**
     * A new profile picture sent as Base64 (user_pic): kept in "images" and served under
     * images/; the user's user_pic becomes its address. Answers the edit-profile fields.
     */
    static JSONObject uploadPicture(JSONObject body, State state) throws Exception {
        JSONObject user = sessionUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String path = storeImage(state, "user-" + user.getString("user_id"), body.optString("user_pic", ""));
        if (path == null) {
            return State.reply("error", "user_pic is required", null);
        }
        user.put("user_pic", "http://localhost:" + Integer.getInteger("server.port", 8765) + "/" + path);
        JSONObject data = profileInfo(body, state).getJSONObject("data");
        return State.reply("success", "Record updated successfully", data);
    }

    /**
     * Keeps an image sent as Base64 under the name in "images"; answers its path on this server
     * (images/name, with a version so that a changed image is fetched anew), or null for no image.
     */
    static String storeImage(State state, String name, String base64) throws Exception {
        byte[] image;
        try {
            image = java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return null;
        }
        state.table("images").put(name, java.util.Base64.getEncoder().encodeToString(image));
        return "images/" + name + "?v=" + state.nextId("image");
    }

    /** Answers a plain HTML page with a title and one paragraph (the settings' terms and privacy rows). */
    static void page(com.sun.net.httpserver.HttpExchange ex, String title, String text) throws java.io.IOException {
        byte[] bytes = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Answers a stored image (images/<name>) as its bytes. */
    static void serveImage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        byte[] bytes;
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            String stored;
            try {
                stored = server.state.table("images").optString(name, "");
            } catch (org.json.JSONException e) {
                stored = "";
            }
            bytes = java.util.Base64.getDecoder().decode(stored);
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
