/*
 * Video media resource with a duration and speed, defaulting to an empty file Uri and the MP4 MIME
 * type.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri
import unnamed.MediaResource

internal data class EditorVideoDetails(
    override val durationMs: Long,
    override val speed: Float,
    override val fileUri: Uri = Uri.EMPTY,
    override val mimeType: String = "video/mp4"
) : MediaResource
