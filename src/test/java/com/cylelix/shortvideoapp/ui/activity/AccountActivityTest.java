package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import stubs.server.BackendServer;
import unnamed.UserPrefs;

/** F3: logging out in the settings ends the session on the server, forgets the user and closes with RESULT_OK (the next start is a new guest); the terms and data policy rows open the server's pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        String userId = AccountTestSupport.signIn(RuntimeEnvironment.getApplication()).getString("user_id");
        UserPrefs.getInstance().setFlagN(true); // as the e-mail log-in leaves it
        String token = UserPrefs.getInstance().getAccessToken();
        BackendServer server = BackendServer.start();
        synchronized (server.state) { // the device a password log-in bound to the user
            server.state.table("devices").put(DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication()), new JSONObject().put("user_id", userId));
        }
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

        activity.findViewById(R.id.tv_logout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", UserPrefs.getInstance().getUserId());
        assertFalse(UserPrefs.getInstance().isLoggedIn());
        assertFalse(UserPrefs.getInstance().isFlagN());
        AccountTestSupport.waitFor(() -> {
            synchronized (server.state) {
                return !server.state.db.optJSONObject("tokens").has(token);
            }
        });

        Robolectric.buildActivity(SplashActivity.class).setup(); // the next start registers the device: a new guest
        AccountTestSupport.waitFor(() -> !UserPrefs.getInstance().getUserId().isEmpty());
        assertNotEquals(userId, UserPrefs.getInstance().getUserId());
    }

    /** Logging out leaves no session token on the device. */
    @Test
    public void logoutForgetsTheSessionToken() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(AccountActivity.class).setup().get().findViewById(R.id.tv_logout).performClick();
        assertEquals("", UserPrefs.getInstance().getAccessToken());
    }

    /** After a logout the next account, which has no picture, sees the placeholder in Edit profile, not the last account's photo. */
    @Test
    public void logoutForgetsThePicture() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.table("images").put("user-a", Base64.getEncoder().encodeToString(
                    Files.readAllBytes(Paths.get("stubs/server/resources/server/media/C001.jpg"))));
        }
        UserPrefs.getInstance().setUserImage("http://localhost:8765/images/user-a"); // as the log-ins store the reply's picture
        Robolectric.buildActivity(AccountActivity.class).setup().get().findViewById(R.id.tv_logout).performClick();

        AccountTestSupport.signIn(RuntimeEnvironment.getApplication()); // an account without a picture
        ImageView photo = Robolectric.buildActivity(EditProfileActivity.class).setup().get().findViewById(R.id.profile_image);
        for (int i = 0; i < 100; i++) { // time for a photo to arrive from the server
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(R.drawable.user_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theTermsAndDataPolicyRowsOpenPagesTheServerServes() throws Exception {
        AccountTestSupport.signIn(RuntimeEnvironment.getApplication());
        BackendServer.start();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        for (int row : new int[]{R.id.tv_terms_of_use, R.id.tv_data_policy}) {
            activity.findViewById(row).performClick();
            android.content.Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(ArticleWebViewActivity.class.getName(), page.getComponent().getClassName());
            try (java.io.InputStream in = new java.net.URL(page.getStringExtra("loading_url")).openStream()) {
                assertTrue(new String(in.readAllBytes()).contains("<h1>"));
            }
        }
    }

    @Test
    public void aScriptWindowWithNoLinkUnderTheTouchOpensNothing() {
        android.content.Intent article = new android.content.Intent(RuntimeEnvironment.getApplication(), ArticleWebViewActivity.class)
                .putExtra("loading_url", "http://localhost:8765/terms");
        ArticleWebViewActivity page = Robolectric.buildActivity(ArticleWebViewActivity.class, article).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.UNKNOWN_TYPE, null));

        assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, false, null));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** A link tapped in the page opens that link, not the page already shown. */
    @Test
    public void aTappedLinkOpensThatLink() {
        android.content.Intent article = new android.content.Intent(RuntimeEnvironment.getApplication(), ArticleWebViewActivity.class)
                .putExtra("loading_url", "http://localhost:8765/terms");
        ArticleWebViewActivity page = Robolectric.buildActivity(ArticleWebViewActivity.class, article).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/privacy"));
        assertEquals("http://localhost:8765/privacy", shadowOf(web).getLastLoadedUrl());
    }
}
