/*
 * Finishes the activity after an export, returning RESULT_OK with the result under
 * EXTRA_EXPORTED_SUCCESS when there is one.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.ve.flow.FlowActionHandler
import com.fenriro.sdk.veui.ui.ExportResult

class ExportResultHandler : FlowActionHandler {
    /**
     * A null result finishes without calling setResult, so the caller gets RESULT_CANCELED unless
     * a result was set earlier.
     */
    override fun doAction(activity: AppCompatActivity, result: ExportResult.Success?) {
        result?.let {
            val intent = Intent().apply {
                putExtra("EXTRA_EXPORTED_SUCCESS", it)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        } ?: activity.finish()
    }
}
