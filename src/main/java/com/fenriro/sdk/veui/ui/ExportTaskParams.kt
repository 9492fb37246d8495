/*
 * Holds the inputs for one export: export data, effects, music settings, a cover Uri with its
 * frame size, an optional slideshow path and extra parcelable data.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Parcelable
import android.util.Size
import unnamed.Timeline
import unnamed.ExportData

data class ExportTaskParams(
    val exportData: ExportData,
    val effects: Timeline,
    val exportMusicParams: ExportMusicParams,

    var coverUri: Uri = Uri.EMPTY,
    val coverFrameSize: Size,
    val singleSlideshowSourcePath: String?,

    var additionalExportData: Parcelable? = null,
)
