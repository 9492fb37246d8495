/*
 * Contract for launching video exports and cover previews asynchronously, with each outcome
 * wrapped in a Result.
 */
package com.fenriro.sdk.veui.ui

import kotlinx.coroutines.Deferred

internal interface ExportDataSource {
    fun exportVideos(params: ExportTaskParams): Deferred<List<Result<ExportedVideo>>>
    fun requestPreview(params: ExportTaskParams): Deferred<Result<ExportPreview>>
}
