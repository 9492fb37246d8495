package stubs.server;

import org.json.JSONObject;

/**
 * The sign-up and onboarding endpoints of the backend replacement: log-in with user name or email
 * and password, the profile stages a new account passes through (name, user name, birth date,
 * password, interests, content languages) and the lists of interests and languages to choose from.
 *
 * State: the users of the start chain's "users" table gain "password", "email", "mobile" and "tel_code"; "tokens" (access_token →
 * user_id) as the start chain keeps them; "categories" and "languages" come from the seed. A user's next stage
 * is worked out from what its profile still lacks, in the order fill_name (the user name),
 * fill_dob, fill_categories, fill_languages, then feed.
 * E-mail sign-up: "email_otps" (user_id → the code sent to the address, which a mail server would
 * deliver; here it stays in the state) and the user's "email_verified". Password reset:
 * "reset_codes" (code → user_id, one use each), or the code of a Firebase reset link (the account
 * with the link's e-mail address).
 */
final class SignupEndpoints {
    private static final String NO_DOB = "0001-01-01T00:00:00";

    private SignupEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("api/verify_user", (body, headers, state) -> verifyUser(body, state));
        s.on("api/m_user_signup", (body, headers, state) -> mobileSignup(body, state));
        s.on("api/verify_user_by_mobile_pwd", (body, headers, state) -> verifyUserByMobile(body, state));
        s.on("api/check_mobile_availability", (body, headers, state) -> checkMobile(body, state));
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
        s.on("api/social_signup", (body, headers, state) -> socialSignup(body, state));
        s.on("api/e_user_signup", (body, headers, state) -> emailSignup(body, headers, state));
        s.on("api/verify_email", (body, headers, state) -> verifyEmail(body, state));
        s.on("api/reset_password", (body, headers, state) -> resetPassword(body, state));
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
                return State.reply("error", "Username already exists", null);
            }
        }
        user.put("user_name", userName);
        return signedInReply(user, state, "username set");
    }

    private static JSONObject userWithMobile(State state, String mobile) throws Exception {
        JSONObject users = state.table("users");
        for (java.util.Iterator<String> ids = users.keys(); ids.hasNext(); ) {
            JSONObject u = users.getJSONObject(ids.next());
            if (!mobile.isEmpty() && mobile.equals(u.optString("mobile", ""))) {
                return u;
            }
        }
        return null;
    }

    private static void bindDevice(JSONObject body, State state, JSONObject user) throws Exception {
        String deviceId = body.optString("device_id", "");
        if (!deviceId.isEmpty()) {
            JSONObject device = new JSONObject();
            device.put("user_id", user.getString("user_id"));
            state.table("devices").put(deviceId, device);
        }
    }

    /**
     * Sign-up or log-in with a mobile number the phone has verified (the Firebase user id comes
     * along): the number's account, made with an empty profile when the number is new.
     */
    static JSONObject mobileSignup(JSONObject body, State state) throws Exception {
        String mobile = body.optString("mobile", "").trim();
        if (!mobile.matches("[0-9]{6,15}") || body.optString("firebase_uid", "").isEmpty()) {
            return State.reply("error", "a verified mobile number is required", null);
        }
        JSONObject user = userWithMobile(state, mobile);
        if (user == null) {
            String userId = String.valueOf(state.nextId("user"));
            user = new JSONObject();
            user.put("user_id", userId);
            user.put("user_name", "");
            user.put("full_name", "");
            user.put("user_pic", "");
            user.put("user_type", "user");
            user.put("interests", "");
            user.put("feed_languages", "");
            user.put("dob", NO_DOB);
            user.put("active", true);
            user.put("mobile", mobile);
            user.put("tel_code", body.optString("tel_code", ""));
            state.table("users").put(userId, user);
        }
        user.put("firebase_uid", body.optString("firebase_uid"));
        bindDevice(body, state, user);
        return signedInReply(user, state, "logged in");
    }

    /** Log-in with a mobile number and the account's password: 10002 for an unknown number, 10006 for a wrong password. */
    static JSONObject verifyUserByMobile(JSONObject body, State state) throws Exception {
        String mobile = body.optString("mobile", "").trim();
        String password = body.optString("password", "");
        if (mobile.isEmpty() || password.isEmpty()) {
            return State.reply("error", "mobile and password are required", null);
        }
        JSONObject user = userWithMobile(state, mobile);
        if (user == null) {
            return State.reply("error", "10002", null);
        }
        if (!password.equals(user.optString("password", null))) {
            return State.reply("error", "10006", null);
        }
        bindDevice(body, state, user);
        return signedInReply(user, state, "logged in");
    }

    /** Whether an account has the number: success with message 10001 when one has, 10002 when none has. */
    static JSONObject checkMobile(JSONObject body, State state) throws Exception {
        String mobile = body.optString("mobile", "").trim();
        if (mobile.isEmpty()) {
            return State.reply("error", "mobile is required", null);
        }
        return userWithMobile(state, mobile) != null
                ? State.reply("success", "10001", null)
                : State.reply("error", "10002", null);
    }

    /** Log-in with a user name or email and the account's password: 10004 for an unknown e-mail, 10006 otherwise. */
    static JSONObject verifyUser(JSONObject body, State state) throws Exception {
        String name = body.optString("user_name", "").trim();
        String password = body.optString("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return State.reply("error", "user_name and password are required", null);
        }
        JSONObject user = userNamed(state, name);
        if (user == null && name.contains("@")) {
            return State.reply("error", "10004", null);
        }
        if (user == null || !password.equals(user.optString("password", null))) {
            return State.reply("error", "10006", null);
        }
        bindDevice(body, state, user);
        return signedInReply(user, state, "logged in");
    }

    private static JSONObject newUser(State state) throws Exception {
        String userId = String.valueOf(state.nextId("user"));
        JSONObject user = new JSONObject();
        user.put("user_id", userId);
        user.put("user_name", "");
        user.put("full_name", "");
        user.put("user_pic", "");
        user.put("user_type", "user");
        user.put("interests", "");
        user.put("feed_languages", "");
        user.put("dob", NO_DOB);
        user.put("active", true);
        state.table("users").put(userId, user);
        return user;
    }

    private static JSONObject userWith(State state, String field, String value) throws Exception {
        JSONObject users = state.table("users");
        for (java.util.Iterator<String> ids = users.keys(); ids.hasNext(); ) {
            JSONObject u = users.getJSONObject(ids.next());
            if (!value.isEmpty() && value.equalsIgnoreCase(u.optString(field, ""))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Sign-up or log-in with a Google or Facebook account the phone has signed in to (the Firebase
     * user id comes along): the account of that Firebase user or e-mail, made when new.
     */
    static JSONObject socialSignup(JSONObject body, State state) throws Exception {
        String firebaseUid = body.optString("firebase_uid", "");
        String email = body.optString("email", "").trim();
        String type = body.optString("social_login_type", "");
        if (firebaseUid.isEmpty() || !(type.equals("google") || type.equals("facebook"))) {
            return State.reply("error", "a signed-in Google or Facebook account is required", null);
        }
        JSONObject user = userWith(state, "firebase_uid", firebaseUid);
        if (user == null) {
            user = userWith(state, "email", email);
        }
        if (user == null) {
            user = newUser(state);
            user.put("email", email);
            user.put("full_name", body.optString("full_name", "").trim());
        }
        if (!user.optBoolean("active", true)) {
            return State.reply("error", "10009", null);
        }
        user.put("firebase_uid", firebaseUid);
        user.put("social_login_type", type);
        if (!email.isEmpty()) {
            user.put("email_verified", true);
        }
        bindDevice(body, state, user);
        return signedInReply(user, state, "logged in");
    }

    /**
     * Sign-up with an e-mail address. The address joins the signed-in account (by the body's token
     * or the request's bearer token; a new one when none is signed in or that account has another
     * address); a password given is kept. When the phone has verified the address (e-mail link)
     * the account is signed in; otherwise a six-digit code is sent to the address for
     * verify_email. An address verified by another account answers 10003.
     */
    static JSONObject emailSignup(JSONObject body, java.util.Map<String, String> headers, State state) throws Exception {
        String email = body.optString("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return State.reply("error", "a valid email is required", null);
        }
        String password = body.optString("password", "");
        JSONObject user = userWith(state, "email", email);
        JSONObject signedIn = signedInUser(body, state);
        if (signedIn == null) {
            // the session's bearer token, which the code-sending request carries in its header only
            String bearer = headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", "");
            signedIn = state.table("users").optJSONObject(state.table("tokens").optString(bearer, ""));
        }
        if (user != null && user.optBoolean("email_verified") && user != signedIn && !password.isEmpty()) {
            return State.reply("error", "10003", null);
        }
        if (user == null) {
            user = signedIn != null && signedIn.optString("email", "").isEmpty() ? signedIn : newUser(state);
            user.put("email", email);
            user.put("user_type", "user");
        }
        if (!password.isEmpty()) {
            if (password.length() < 6 || password.length() > 15) {
                return State.reply("error", "Password must be 6 to 15 characters", null);
            }
            user.put("password", password);
        }
        if (body.optBoolean("is_email_verified", false)) {
            user.put("email_verified", true);
        }
        JSONObject reply;
        if (user.optBoolean("email_verified")) {
            bindDevice(body, state, user);
            reply = signedInReply(user, state, "signed up");
        } else {
            String otp = String.format(java.util.Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1000000));
            state.table("email_otps").put(user.getString("user_id"), otp);
            reply = signedInReply(user, state, "OTP sent");
            reply.getJSONObject("data").put("stage_next_screen", "verify_otp");
        }
        reply.getJSONObject("data").put("is_email_verified", user.optBoolean("email_verified"));
        return reply;
    }

    /** Checks the code sent to the user's e-mail address; a wrong one answers 10005. */
    static JSONObject verifyEmail(JSONObject body, State state) throws Exception {
        String userId = body.optString("user_id", "");
        String otp = body.optString("otp", "");
        JSONObject user = state.table("users").optJSONObject(userId);
        if (user == null || otp.isEmpty() || !otp.equals(state.table("email_otps").optString(userId, null))) {
            return State.reply("error", "10005", null);
        }
        state.table("email_otps").remove(userId);
        user.put("email_verified", true);
        bindDevice(body, state, user);
        return signedInReply(user, state, "email verified");
    }

    /** Sets a new password for the account a reset code was issued to; the code is used up. */
    static JSONObject resetPassword(JSONObject body, State state) throws Exception {
        String code = body.optString("reset_code", "");
        String userId = state.table("reset_codes").optString(code, "");
        JSONObject user = state.table("users").optJSONObject(userId);
        if (user == null && !code.isEmpty()) {
            // The code of an e-mailed reset link: the account of the address Firebase made it for.
            com.google.android.gms.tasks.Task<String> email = com.google.firebase.auth.FirebaseAuth.getInstance().verifyPasswordResetCode(code);
            user = email.isSuccessful() ? userWith(state, "email", email.getResult()) : null;
        }
        if (code.isEmpty() || user == null) {
            return State.reply("error", "10000", null);
        }
        String password = body.optString("password", "");
        if (password.length() < 6 || password.length() > 15) {
            return State.reply("error", "Password must be 6 to 15 characters", null);
        }
        state.table("reset_codes").remove(code);
        user.put("password", password);
        bindDevice(body, state, user);
        return signedInReply(user, state, "password reset");
    }
}
