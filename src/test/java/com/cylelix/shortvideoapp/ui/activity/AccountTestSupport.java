package com.cylelix.shortvideoapp.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** Signs a user in on the backend replacement and in the app's preferences; waits on replies. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** A new user on the server, with a session token that the app's preferences now hold. */
    static JSONObject signIn(Context context) throws Exception {
        BackendServer server = BackendServer.start();
        String userId = "account-" + System.nanoTime();
        String token = "token-" + userId;
        JSONObject user = new JSONObject().put("user_id", userId).put("user_name", "").put("full_name", "");
        synchronized (server.state) {
            server.state.table("users").put(userId, user);
            server.state.table("tokens").put(token, userId);
        }
        UserPrefs.initializeInstance(context);
        UserPrefs.getInstance().setUserId(userId);
        UserPrefs.getInstance().setAccessToken(token);
        return user;
    }

    /** Lets the main looper run until the condition holds (Volley's replies arrive through it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's reply");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
