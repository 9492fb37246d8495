/*
 * Sizes the picture-in-picture layouts are built for: the camera canvas (preview) size and the
 * size of the surface the preview is shown on, which follows the surface's changes.
 */
package unnamed

import android.util.Size

data class PreviewSpec(
    val rotation: Int,
    val canvasSize: Size,
    val surfaceSize: Size = canvasSize
)
