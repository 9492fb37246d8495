/*
 * Gives the picture-in-picture layouts for the current surface size and canvas size.
 */
package unnamed

import android.util.Size

interface ThumbnailSource {
    fun provideLayouts(surfaceSize: Size, canvasSize: Size): List<ShapeBuilder>
}
