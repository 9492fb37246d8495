/*
 * Describes a flow that can be started and stopped and that publishes its export results as
 * observable state.
 */
package com.fenriro.sdk.ve.flow

import androidx.lifecycle.LiveData
import com.fenriro.sdk.veui.ui.ExportResult
import com.fenriro.sdk.veui.ui.ExportTaskParams

internal interface EditorFlow {
    val isEnabled: Boolean
    val state: LiveData<ExportResult>

    fun start()
    fun stop()
    fun setListener(params: ExportTaskParams?)
}
