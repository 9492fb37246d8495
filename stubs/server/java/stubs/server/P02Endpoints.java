package stubs.server;

import org.json.JSONObject;

/**
 * The sign-up and onboarding endpoints of the backend replacement: log-in with user name or email
 * and password, the profile stages a new account passes through (name, user name, birth date,
 * password, interests, content languages) and the lists of interests and languages to choose from.
 *
 * State: the users of P01's "users" table gain "password" and "email"; "tokens" (access_token →
 * user_id) as P01 keeps them; "categories" and "languages" come from the seed. A user's next stage
 * is worked out from what its profile still lacks, in the order fill_name (the user name),
 * fill_dob, fill_categories, fill_languages, then feed.
 */
final class P02Endpoints {
    private static final String NO_DOB = "0001-01-01T00:00:00";

    private P02Endpoints() {
    }

    static void register(BackendServer s) {
        s.on("api/verify_user", (body, headers, state) -> verifyUser(body, state));
        s.on("api/update_name", (body, headers, state) -> updateProfile(body, state, "full_name", "full_name"));
        s.on("api/update_dob", (body, headers, state) -> updateProfile(body, state, "dob", "dob"));
        s.on("api/set_password", (body, headers, state) -> setPassword(body, state));
        s.on("api/verify_username", (body, headers, state) -> verifyUsername(body, state));
        s.on("api/set_username", (body, headers, state) -> setUsername(body, state, body.optString("user_name", "").trim()));
        s.on("api/generate_username", (body, headers, state) -> setUsername(body, state, null));
        s.on("api/get_categories", (body, headers, state) -> State.reply("success", "data found", state.list("categories")));
        s.on("api/get_languages", (body, headers, state) -> State.reply("success", "data found", state.list("languages")));
        s.on("api/select_interests", (body, headers, state) -> updateProfile(body, state, "categories", "interests"));
        s.on("api/select_languages", (body, headers, state) -> updateProfile(body, state, "languages", "feed_languages"));
    }

    /** The user the body's access token belongs to, or null when the token is unknown or another user's. */
    private static JSONObject signedInUser(JSONObject body, State state) throws Exception {
        String userId = state.table("tokens").optString(body.optString("access_token", ""), "");
        if (userId.isEmpty() || !userId.equals(body.optString("user_id", userId))) {
            return null;
        }
        return state.table("users").optJSONObject(userId);
    }

    static String nextStage(JSONObject user) {
        if (user.optString("user_name", "").isEmpty()) {
            return "fill_name";
        }
        if (user.optString("dob", NO_DOB).isEmpty() || user.optString("dob", NO_DOB).equals(NO_DOB)) {
            return "fill_dob";
        }
        if (user.optString("interests", "").isEmpty()) {
            return "fill_categories";
        }
        if (user.optString("feed_languages", "").isEmpty()) {
            return "fill_languages";
        }
        return "feed";
    }

    /** The reply of every stage: a new access token at the root, the user and its next stage in data. */
    private static JSONObject signedInReply(JSONObject user, State state, String message) throws Exception {
        user.put("stage_next_screen", nextStage(user));
        String token = State.newToken();
        state.table("tokens").put(token, user.getString("user_id"));
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"user_id", "user_name", "full_name", "user_pic"}) {
            profile.put(key, user.optString(key, ""));
        }
        JSONObject data = new JSONObject(profile.toString());
        data.put("stage_next_screen", user.getString("stage_next_screen"));
        data.put("cylelix_user", profile);
        JSONObject reply = State.reply("success", message, data);
        reply.put("access_token", token);
        return reply;
    }

    /** Stores one field of the signed-in user's profile (required, taken from the body key given). */
    static JSONObject updateProfile(JSONObject body, State state, String bodyKey, String field) throws Exception {
        JSONObject user = signedInUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String value = body.optString(bodyKey, "").trim();
        if (value.isEmpty()) {
            return State.reply("error", bodyKey + " is required", null);
        }
        user.put(field, value);
        return signedInReply(user, state, "updated");
    }

    static JSONObject setPassword(JSONObject body, State state) throws Exception {
        JSONObject user = signedInUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        String password = body.optString("password", "");
        if (password.length() < 6 || password.length() > 15) {
            return State.reply("error", "Password must be 6 to 15 characters", null);
        }
        user.put("password", password);
        return signedInReply(user, state, "password set");
    }

    private static JSONObject userNamed(State state, String userName) throws Exception {
        JSONObject users = state.table("users");
        for (java.util.Iterator<String> ids = users.keys(); ids.hasNext(); ) {
            JSONObject u = users.getJSONObject(ids.next());
            if (u.optString("user_name", "").equalsIgnoreCase(userName)
                    || (!u.optString("email", "").isEmpty() && u.optString("email", "").equalsIgnoreCase(userName))) {
                return u;
            }
        }
        return null;
    }

    /** A user name is free when nobody has it; a taken one answers 10007. */
    static JSONObject verifyUsername(JSONObject body, State state) throws Exception {
        String userName = body.optString("user_name", "").trim();
        if (userName.isEmpty()) {
            return State.reply("error", "user_name is required", null);
        }
        return userNamed(state, userName) == null
                ? State.reply("success", "Username available", null)
                : State.reply("error", "10007", null);
    }

    /** Sets the given user name, or (given none) one made from the full name and a free number. */
    static JSONObject setUsername(JSONObject body, State state, String userName) throws Exception {
        JSONObject user = signedInUser(body, state);
        if (user == null) {
            return State.reply("error", "10000", null);
        }
        if (userName == null) {
            String base = user.optString("full_name", "").toLowerCase().replaceAll("[^a-z0-9]", "");
            base = base.isEmpty() ? "user" : base;
            long n = state.nextId("username");
            while (userNamed(state, base + n) != null) {
                n = state.nextId("username");
            }
            userName = base + n;
        } else if (userName.isEmpty()) {
            return State.reply("error", "user_name is required", null);
        } else {
            JSONObject owner = userNamed(state, userName);
            if (owner != null && owner != user) {
                return State.reply("error", "10007", null);
            }
        }
        user.put("user_name", userName);
        return signedInReply(user, state, "username set");
    }

    /** Log-in with a user name or email and the account's password. */
    static JSONObject verifyUser(JSONObject body, State state) throws Exception {
        String name = body.optString("user_name", "").trim();
        String password = body.optString("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return State.reply("error", "user_name and password are required", null);
        }
        JSONObject user = userNamed(state, name);
        if (user == null || !password.equals(user.optString("password", null))) {
            return State.reply("error", "Invalid username or password", null);
        }
        String deviceId = body.optString("device_id", "");
        if (!deviceId.isEmpty()) {
            JSONObject device = new JSONObject();
            device.put("user_id", user.getString("user_id"));
            state.table("devices").put(deviceId, device);
        }
        return signedInReply(user, state, "logged in");
    }
}
