/*
 * Registers the ExportService notification channel with default importance when constructed, on
 * API level O and above.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.fenriro.sdk.ve.flow.FlowMarker

internal class ExportNotificationChannel(context: Context, private val notificationManager: NotificationManager) :
    FlowMarker {
    init {
        // Older API levels have no notification channels, so nothing is created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "ExportService",
                "ExportServiceChannelId", NotificationManager.IMPORTANCE_DEFAULT
            )

            notificationManager.createNotificationChannel(channel)
        }
    }
}
