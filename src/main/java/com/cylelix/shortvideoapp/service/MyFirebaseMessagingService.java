/*
 * Handles incoming Firebase Cloud Messaging messages for the app. A message with data entries is
 * turned into a JSONObject and passed to handlePushPayload. That method either sends a local
 * "pushNotification" broadcast when the app is in the foreground, or shows a typed notification
 * through NotificationHelper. A message without data goes to showNotification, which always
 * broadcasts and also shows a plain notification.
 */
package com.cylelix.shortvideoapp.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylelix.shortvideoapp.ui.activity.SplashActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * A new helper is created on every notification and stored here, replacing the previous one.
     */
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            try {
                Map<String, String> data = remoteMessage.getData();
                // Every value from the data map is a string, so the JSON object holds only string
                // values.
                JSONObject json = new JSONObject(data);
                handlePushPayload(json);
            } catch (Exception ex) {

            }

        } else {
            try {
                // The title and the body are passed as title and message. If the message has no
                // notification part, the resulting exception is caught and printed.
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showNotification(String title, String message) {
        // This broadcast is sent whether the app is in the foreground or not, and the notification
        // below is shown either way.
        Intent pushNotification = new Intent("pushNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
        notificationHelper = new NotificationHelper(getApplicationContext());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message);


    }


    private void handlePushPayload(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {

            // Only a non-empty "type" starts handling. Every other key read below is then
            // required, and a missing one throws a JSONException that skips the broadcast and the
            // notification.
            if (json.has("type")) {
                String pushType = json.getString("type");
                if (!TextUtils.isEmpty(pushType)) {
                    String title = json.getString("title");
                    String body = json.getString("body");
                    // Because the values arrive as strings, getBoolean accepts only "true" or
                    // "false" in any letter case and throws on anything else, such as "1".
                    boolean soundEnabled = json.getBoolean("sound");
                    String link = json.getString("link");
                    String timestamp = json.getString("timestamp");
                    String category = json.getString("category");
                    String code = json.getString("code");
                    // In the foreground only a local broadcast is sent; otherwise a notification is shown
                    if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

                        Intent pushNotification = new Intent("pushNotification");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    } else {
                        Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
                        notificationHelper = new NotificationHelper(getApplicationContext());

                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The arguments are passed in a different order from how they were read
                        // (body first, then link, then title), and most are Strings, so any
                        // reordering must match the helper's parameter order.
                        notificationHelper.showTypedNotification(body, link, title, timestamp, pushType, code, soundEnabled, category);
                    }

                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: 11 " + e.getMessage());
        }
    }
}
