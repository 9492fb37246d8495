/*
 * Result contract of the sound screen that IntentResultHandler launches: the Intent goes out as
 * it is, and the chosen track comes back as the "EXTRA_RESULT_TRACK_DATA" extra of a RESULT_OK
 * reply. Any other reply gives null.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

internal class TrackDataResultContract : ActivityResultContract<Intent, TrackData?>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): TrackData? =
        if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra(EXTRA_RESULT_TRACK_DATA) else null

    private companion object {
        const val EXTRA_RESULT_TRACK_DATA = "EXTRA_RESULT_TRACK_DATA"
    }
}
