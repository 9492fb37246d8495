/*
 * The picture-in-picture layouts the camera offers, in the order they are listed: top and bottom
 * halves, the bottom shape, the corner window and the camera preview shape. The corner and preview
 * shapes are laid out against the size of the camera surface.
 */
package unnamed

import android.content.Context
import android.util.Size

class PipLayoutSource(private val context: Context) : ThumbnailSource {

    override fun provideLayouts(surfaceSize: Size, canvasSize: Size): List<ShapeBuilder> = listOf(
        CropOverlayShape.DefaultShape(),
        CropOverlayShape.BottomShape(),
        CropOverlayShape.CornerShape(context, surfaceSize),
        CropOverlayShape.CameraPreviewShape(context, surfaceSize)
    )
}
