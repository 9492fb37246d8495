package stubs.server;

import org.json.JSONObject;

/**
 * The start chain's endpoints of the backend replacement: device registration (login), the user's
 * preferences, campaign (utm) data and the install's device details.
 *
 * State: "devices" (device_id → {user_id, details}), "users" (user_id → profile), "tokens"
 * (access_token → user_id), "utm" (one record per campaign report) and "settings" (app_version,
 * report_types, report_user_types) from the seed.
 */
final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("api/login", (body, headers, state) -> login(body, state));
        s.on("api/get_preferences", (body, headers, state) -> preferences(body, state));
        s.on("api/insert_utm_data", (body, headers, state) -> insertUtm(body, state));
        s.on("api/download", (body, headers, state) -> download(body, state));
    }

    /**
     * Registers the device: a device seen before keeps its user, a new one gets a new user; either
     * way a new session token is issued for that user.
     */
    static JSONObject login(JSONObject body, State state) throws Exception {
        String deviceId = body.optString("device_id", "");
        if (deviceId.isEmpty()) {
            return State.reply("error", "device_id is required", null);
        }
        JSONObject device = state.table("devices").optJSONObject(deviceId);
        String userId;
        if (device == null) {
            userId = String.valueOf(state.nextId("user"));
            JSONObject user = new JSONObject();
            user.put("user_id", userId);
            user.put("user_name", "");
            user.put("full_name", "");
            user.put("user_pic", "");
            user.put("user_verified", false);
            user.put("user_type", "guest");
            user.put("user_level", "");
            user.put("gender", "");
            user.put("interests", "");
            user.put("feed_languages", "");
            user.put("dob", "0001-01-01T00:00:00");
            user.put("stage_next_screen", "");
            user.put("active", true);
            state.table("users").put(userId, user);
            device = new JSONObject();
            device.put("user_id", userId);
            state.table("devices").put(deviceId, device);
        } else {
            userId = device.getString("user_id");
        }
        device.put("details", copyOf(body));
        String token = State.newToken();
        state.table("tokens").put(token, userId);
        JSONObject data = new JSONObject();
        data.put("user_id", userId);
        data.put("access_token", token);
        return State.reply("success", "device registered", data);
    }

    /** The signed-in user's preferences and profile; the token must belong to the given user. */
    static JSONObject preferences(JSONObject body, State state) throws Exception {
        String token = body.optString("access_token", "");
        String userId = state.table("tokens").optString(token, "");
        if (userId.isEmpty() || !userId.equals(body.optString("user_id", ""))) {
            return State.reply("error", "10000", null);
        }
        JSONObject user = state.table("users").getJSONObject(userId);
        JSONObject settings = state.table("settings");
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"user_name", "full_name", "user_pic", "user_id", "user_type", "user_level",
                "gender", "interests", "dob", "feed_languages"}) {
            profile.put(key, user.optString(key, ""));
        }
        profile.put("user_verified", user.optBoolean("user_verified", false));
        JSONObject data = new JSONObject();
        data.put("user_id", userId);
        data.put("app_version", settings.optInt("app_version", 1));
        // The replacement has no separate feed or search hosts: the app keeps its base URL.
        data.put("ml_domain", "");
        data.put("search_domain", "");
        data.put("stage_next_screen", user.optString("stage_next_screen", ""));
        data.put("user_status", user.optBoolean("active", true));
        data.put("cylelix_user", profile);
        data.put("report_types", settings.optJSONArray("report_types"));
        data.put("report_user_types", settings.optJSONArray("report_user_types"));
        JSONObject reply = State.reply("success", "data found", data);
        reply.put("access_token", token);
        return reply;
    }

    /** Keeps one campaign report (device, advertising id, the five utm values). */
    static JSONObject insertUtm(JSONObject body, State state) throws Exception {
        String deviceId = body.optString("device_id", "");
        if (deviceId.isEmpty()) {
            return State.reply("error", "device_id is required", null);
        }
        JSONObject record = copyOf(body);
        record.put("user_id", state.table("tokens").optString(body.optString("access_token", ""), ""));
        state.list("utm").put(record);
        return State.reply("success", "Record inserted successfully", null);
    }

    /** Keeps the details of the install's device, counting how often they were sent. */
    static JSONObject download(JSONObject body, State state) throws Exception {
        String deviceId = body.optString("device_id", "");
        if (deviceId.isEmpty()) {
            return State.reply("error", "device_id is required", null);
        }
        JSONObject downloads = state.table("downloads");
        JSONObject record = copyOf(body);
        JSONObject before = downloads.optJSONObject(deviceId);
        record.put("count", before == null ? 1 : before.optInt("count", 0) + 1);
        downloads.put(deviceId, record);
        return State.reply("success", "Record inserted successfully", null);
    }

    private static JSONObject copyOf(JSONObject body) throws Exception {
        return new JSONObject(body.toString());
    }
}
