package com.cylelix.shortvideoapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New follower", shadowOf(shown).getContentTitle().toString());
        assertEquals("reader1 follows you", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.contentIntent);
        assertEquals("com.cylelix.shortvideoapp.ui.activity.SplashActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
