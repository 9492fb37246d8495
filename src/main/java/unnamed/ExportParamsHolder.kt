/*
 * Holds the parameters of the export the editor prepared. The editor stores them when the user
 * asks to export; the creation flow attaches the chosen cover and the extra data to them and hands
 * them to the export flow.
 */
package unnamed

import com.fenriro.sdk.veui.ui.ExportTaskParams

internal class ExportParamsHolder {
    private var current: ExportTaskParams? = null

    val params: ExportTaskParams?
        get() = current

    fun setParams(params: ExportTaskParams) {
        current = params
    }
}
