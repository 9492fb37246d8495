package com.cylelix.shortvideoapp.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** Shared steps of the sign-up and onboarding tests: a signed-in account and waiting on the server. */
final class SignInTestSupport {
    private SignInTestSupport() {
    }

    /** Makes an account on the server with the given fields and signs the app in as it. */
    static JSONObject signedInUser(BackendServer server, String... fields) throws Exception {
        String userId = String.valueOf(server.state.nextId("user"));
        JSONObject user = new JSONObject();
        user.put("user_id", userId);
        user.put("user_name", "");
        user.put("full_name", "");
        user.put("user_pic", "");
        user.put("interests", "");
        user.put("feed_languages", "");
        user.put("dob", "0001-01-01T00:00:00");
        for (int i = 0; i < fields.length; i += 2) {
            user.put(fields[i], fields[i + 1]);
        }
        server.state.table("users").put(userId, user);
        String token = "token-" + userId;
        server.state.table("tokens").put(token, userId);
        UserPrefs.init(RuntimeEnvironment.getApplication());
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken(token);
        return user;
    }

    /** Runs the main looper until the condition holds (the server and the app's threads answer meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
