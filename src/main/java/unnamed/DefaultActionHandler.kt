/*
 * The flow's default FlowActionHandler: ends the creation flow by finishing its activity. The
 * app's VideoEditorIntegrationModule, loaded last, replaces it with ExportResultHandler, which
 * also hands the exported video back.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.ve.flow.FlowActionHandler
import com.fenriro.sdk.veui.ui.ExportResult

class DefaultActionHandler : FlowActionHandler {
    override fun doAction(activity: AppCompatActivity, success: ExportResult.Success?) {
        activity.finish()
    }
}
