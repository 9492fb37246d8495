/*
 * Drives MyFirebaseMessagingService.onMessageReceived with hand-built RemoteMessage bundles and
 * reads the result back from Robolectric's shadow NotificationManager. One test sends notification
 * keys and checks the shown title, text and the activity its tap opens. The other sends only data
 * fields including a link, then starts SplashActivity with the notification's tap intent for a
 * signed-in user and checks that it goes on to UserProfileActivity with the id taken from the
 * link.
 */
package com.cylelix.shortvideoapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylelix.shortvideoapp.ui.activity.SplashActivity;
import com.cylelix.shortvideoapp.ui.activity.UserProfileActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.BackendServer;
import unnamed.CylelixAppConstants;
import unnamed.UserPrefs;

/** A4: a push message with a notification is shown, and tapping it opens the app at its launcher. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationPushIsShownAndOpensTheApp() throws Exception {
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "New follower");
        push.putString("gcm.notification.body", "reader1 follows you");

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if the service posted nothing, so a missing notification fails here before
        // the content checks.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New follower", shadowOf(shown).getContentTitle().toString());
        assertEquals("reader1 follows you", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.contentIntent);
        // getSavedIntent gives the Intent the PendingIntent wraps, so this checks which activity a
        // tap would start.
        assertEquals("com.cylelix.shortvideoapp.ui.activity.SplashActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A typed push (the app in the background) opens its link: the launcher screen routes a follow to the follower's profile. */
    @Test
    public void typedPushOpensItsLink() throws Exception {
        BackendServer.start();
        // Empties the process list the shadow ActivityManager reports, so code asking for running
        // processes gets none.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        Bundle push = new Bundle();
        // There are no gcm.notification keys here, so the notification read back below has to be
        // built from these data fields.
        for (String[] entry : new String[][]{{"type", "follow"}, {"title", "New follower"}, {"body", "ravi_dance follows you"},
                {"sound", "true"}, {"link", "https://www.videoapp.example/user/501"}, {"timestamp", "2026-12-17 06:00:00"},
                {"category", "social"}, {"code", "1"}}) {
            push.putString(entry[0], entry[1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The prefs are set after the push is handled and before the splash starts, so only the
        // splash's routing sees the signed-in state.
        UserPrefs.init(RuntimeEnvironment.getApplication()); // a signed-in install
        UserPrefs.getInstance().setInstallationToken("installation-token-of-an-earlier-launch-longer-than-fifty-characters");
        UserPrefs.getInstance().setLoggedIn(true);
        UserPrefs.getInstance().setSignUpSkipped(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The splash is expected to start the profile screen with "501", the last path segment of
        // the pushed link, as its profile id.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra(CylelixAppConstants.profileIdKey));
    }
}
