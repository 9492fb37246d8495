/*
 * Declares one action run on an activity, optionally given a successful export result.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.veui.ui.ExportResult

interface FlowActionHandler {
    fun doAction(activity: AppCompatActivity, success: ExportResult.Success? = null)
}
