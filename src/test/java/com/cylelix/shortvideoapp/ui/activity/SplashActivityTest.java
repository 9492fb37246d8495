/*
 * Launches the splash screen against the test backend and checks which screen it opens next and
 * what it leaves behind. A fresh install is registered on the server with its device and session,
 * the report reasons are loaded, and onboarding opens. A known user goes to the first unfinished
 * onboarding step or home, and shared links open their video or profile. Offline and
 * failed-registration launches land on the sign-up hub. Each test starts from the cleared
 * preferences and new WorkManager set up before it, and that WorkManager is dropped after it.
 */
package com.cylelix.shortvideoapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.cylelix.shortvideoapp.application.MyApplication;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import stubs.server.BackendServer;
import stubs.server.State;
import unnamed.CylelixAppConstants;
import unnamed.UserPrefs;

/** A1–A3: the splash registers the install, runs the preferences worker and routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Test backend started for each test. Its state tables are read to check what the splash
     * registered.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager as androidx.startup sets it up at process start (a new one for each test's application)
        app.getApplicationInfo().processName = app.getPackageName(); // as Android fills it in
        // A default configuration whose task executor wraps the configuration's own executor. It
        // is set as the delegate so the app's WorkManager calls use this instance during the test.
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        // Resets the stored ids and tokens to empty and the sign-in, sign-up-skipped and flag
        // fields to false, so each test sets only what it needs.
        UserPrefs.init(app);
        UserPrefs.getInstance().setUserId("");
        UserPrefs.getInstance().setAccessToken("");
        UserPrefs.getInstance().setInstallationToken("");
        UserPrefs.getInstance().setLoggedIn(false);
        UserPrefs.getInstance().setFlagN(false);
        UserPrefs.getInstance().setSignUpSkipped(false);
    }

    /** Its WorkManager ends with its application: a later class's splash must not queue work on it, whose reply lands in another test. */
    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    private String nextScreen() throws Exception {
        // Returns only the class name, because most tests check only where the splash went.
        Intent next = nextIntent(null);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The screen the splash opens when launched on the given link (null: from the app icon). */
    private Intent nextIntent(String link) throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        // A new splash is built on each call, so each call sees the preferences as they are at
        // that moment.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Routing follows asynchronous work, so the test waits until a start is recorded.
        // getNextStartedActivity then consumes that start.
        SignInTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The registration signs the install in (setLoggedIn), so onboarding opens, not the sign-up hub. */
    @Test
    public void newInstallRegistersStoresPreferencesAndStartsOnboarding() throws Exception {
        // Cleared so the wait below can tell when the splash has loaded the report reasons.
        MyApplication.reportReasons = null;
        UserPrefs.getInstance().setInterests("");
        UserPrefs.getInstance().setInterestsSkip(false);

        // With no interests chosen and none skipped, onboarding opens at the interests step.
        assertEquals(ChooseInterestsActivity.class.getName(), nextScreen());
        assertTrue(UserPrefs.getInstance().isFlagN());

        String userId = UserPrefs.getInstance().getUserId();
        String deviceId = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
        // On the server the device id maps to the new user id, and the stored access token is a
        // session for that same user.
        assertEquals(userId, server.state.table("devices").getJSONObject(deviceId).getString("user_id"));
        assertEquals(userId, server.state.table("tokens").getString(UserPrefs.getInstance().getAccessToken()));
        SignInTestSupport.waitFor(() -> MyApplication.reportReasons != null);
        // The loaded report reasons must equal the server's report_types setting, compared as JSON
        // text.
        assertEquals(server.state.table("settings").getJSONArray("report_types").toString(),
                String.valueOf(MyApplication.reportReasons));
    }

    @Test
    public void knownUserGoesToTheFirstOnboardingStepLeftThenHome() throws Exception {
        // Stands for an install registered on an earlier launch. With the user signed in and
        // sign-up skipped, routing then follows the onboarding fields.
        UserPrefs.getInstance().setInstallationToken("installation-token-of-an-earlier-launch-longer-than-fifty-characters");
        UserPrefs.getInstance().setLoggedIn(true);
        UserPrefs.getInstance().setSignUpSkipped(true);
        UserPrefs.getInstance().setInterests("");
        UserPrefs.getInstance().setInterestsSkip(false);
        assertEquals(ChooseInterestsActivity.class.getName(), nextScreen());

        // Interests are chosen but languages are neither chosen nor skipped, so the languages step
        // opens next.
        UserPrefs.getInstance().setInterests("1,2");
        UserPrefs.getInstance().setLanguages("");
        UserPrefs.getInstance().setLanguagesSkip(false);
        assertEquals(ChooseLanguagesActivity.class.getName(), nextScreen());

        // Interests are chosen and languages skipped, so nothing is left and home opens.
        UserPrefs.getInstance().setInterests("1,2");
        UserPrefs.getInstance().setLanguagesSkip(true);
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    /** A shared video or profile link opens that video or profile. */
    @Test
    public void sharedLinksOpenTheirVideoOrProfile() throws Exception {
        UserPrefs.getInstance().setInstallationToken("installation-token-of-an-earlier-launch-longer-than-fifty-characters");
        UserPrefs.getInstance().setLoggedIn(true);
        UserPrefs.getInstance().setSignUpSkipped(true);
        // A download link opens home with the link's last path segment, here C002, as the content
        // id.
        Intent video = nextIntent("https://www.videoapp.example/download/C002");
        assertEquals(HomeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("C002", video.getStringExtra("KeyContentID"));
        // A user link opens that profile, with 501 passed as the profile id.
        Intent profile = nextIntent("https://www.videoapp.example/user/501");
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("501", profile.getStringExtra(CylelixAppConstants.profileIdKey));
    }

    /** Offline, a stored install that is signed out still leaves the splash. */
    @Test
    public void offlineSignedOutLaunchLeavesTheSplash() throws Exception {
        UserPrefs.getInstance().setInstallationToken("installation-token-of-an-earlier-launch-longer-than-fifty-characters");
        // No active network makes this launch offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(SignUpActivity.class.getName(), nextScreen());
    }

    @Test
    public void failedRegistrationOpensTheSignUpHubSignedOut() throws Exception {
        // From here on, every registration request fails on the server.
        server.on("api/login", (body, headers, state) -> {
            throw new IllegalStateException("registration is down");
        });
        SignInTestSupport.waitFor(() -> false); // earlier tests' requests finish first
        // Runs setUp again after the wait so the cleared preferences and a fresh WorkManager apply
        // to this launch only.
        setUp();
        // Session count before the launch. It must not grow, because a failed registration opens
        // no session.
        int sessions = server.state.table("tokens").length();
        try {
            assertEquals(SignUpActivity.class.getName(), nextScreen());
            assertEquals(sessions, server.state.table("tokens").length());
        } finally {
            // Puts back the backend's own login handler, a private static method reached by
            // reflection (hence the null receiver), so later tests can register again.
            Method login = Class.forName("stubs.server.StartEndpoints").getDeclaredMethod("login",
                    org.json.JSONObject.class, State.class);
            login.setAccessible(true);
            server.on("api/login", (body, headers, state) -> (org.json.JSONObject) login.invoke(null, body, state));
        }
    }
}
