/*
 * The cover image of an export: a picture file the preview request made or the cover the user
 * chose.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri

internal data class ExportPreview(val imageUri: Uri)
