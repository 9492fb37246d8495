/*
 * Shows the app's push notifications. A tap opens the app from its launcher screen. Notifications go
 * to one channel (Android 8 and later), with sound or silent as the push asks.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Builds and posts one new notification on each call. showNotification posts a plain one with
 * sound, while showTypedNotification first packs the push's fields into an Intent's extras, and
 * both then go through show. show picks the sound or silent channel and creates it on Android 8
 * and later. It then points the tap at the app's launch activity in a fresh task and posts under a
 * new id. isAppInBackground is a separate static check on the running processes.
 */
public class NotificationHelper {
    /**
     * There are two ids because a channel's sound and importance cannot be changed once it is
     * created, so sound and silence need separate channels.
     */
    private static final String CHANNEL_ID = "push_notifications";
    private static final String SILENT_CHANNEL_ID = "push_notifications_silent";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /** True unless one of this app's processes is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly as the package matches, so a process with a suffixed
            // name never counts as foreground.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    public void showNotification(String title, String message) {
        show(title, message, null, true);
    }

    /**
     * A push of a given type: the link (when there is one) is the tap's intent's data, which the
     * launcher screen routes; type, category, code, time and the link are kept as extras of it.
     */
    public void showTypedNotification(String body, String link, String title, String timestamp, String type,
                                      String code, boolean soundEnabled, String category) {
        // This Intent only carries the extras; show copies them onto the launch intent.
        Intent extras = new Intent();
        extras.putExtra("type", type);
        extras.putExtra("code", code);
        extras.putExtra("category", category);
        extras.putExtra("timestamp", timestamp);
        extras.putExtra("link", link);
        show(title, body, extras, soundEnabled);
    }

    private void show(String title, String message, Intent extras, boolean sound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channel = sound ? CHANNEL_ID : SILENT_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, sound ? "Notifications" : "Silent notifications",
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            if (!sound) {
                notificationChannel.setSound(null, null);
            }
            // Creating a channel whose id already exists leaves its settings as they were, so this
            // can run on every call.
            manager.createNotificationChannel(notificationChannel);
        }
        // With no launcher activity this is null, and a bare Intent is used instead.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent();
        }
        // The tap starts the launcher screen in a new task and clears any activities that task
        // held.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            open.putExtras(extras);
            String link = extras.getStringExtra("link");
            // A null or empty link leaves the intent's data unset.
            if (link != null && !link.isEmpty()) {
                open.setData(Uri.parse(link));
            }
        }
        // A request code taken from the clock gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (!sound) {
            // Marks the notification itself silent, which also covers versions before Android 8,
            // where no channel is created.
            builder.setSilent(true);
        }
        // The id comes from the clock, so a new notification does not replace an earlier one
        // unless both land in the same millisecond.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}
