/*
 * Declares one action run on an activity, optionally given a successful export result, and the
 * editor's two routes around an export: startExport once an export has started, navigateTo with
 * its successful result.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.veui.ui.ExportResult

interface FlowActionHandler {
    fun doAction(activity: AppCompatActivity, success: ExportResult.Success? = null)

    /** The export has started and runs on in the editor's flow, whose result comes to navigateTo: the editor stays open. */
    fun startExport(activity: AppCompatActivity) = Unit

    /** Takes the user on with the finished export: by default the action with the result. */
    fun navigateTo(activity: AppCompatActivity, success: ExportResult.Success) = doAction(activity, success)
}
