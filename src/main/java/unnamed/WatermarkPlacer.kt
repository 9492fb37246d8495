/*
 * Scales the provider's watermark bitmap so that its longer side spans a quarter of the output
 * size along the same axis. It then asks the alignment for an offset based on the output size and
 * the resized bitmap.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Size
import kotlin.math.roundToInt

/** Scales the watermark relative to the output size and places it according to the given alignment */
class WatermarkPlacer(
    private val mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider,
    private val watermarkProvider: BitmapProvider,
) : Transformer {

    private fun createWatermark(bitmap: Bitmap, alignment: Corner): Response {
        val outputSize = mediaSizeResolver.getOutputSize()
        // A square bitmap takes the width branch.
        val maxBitmapDimension = bitmap.width.coerceAtLeast(bitmap.height)
        val outMultiplier = if (maxBitmapDimension == bitmap.width) {
            // For example, a 200x100 bitmap on a 1080x1920 output gives 1080 * 0.25 / 200 = 1.35,
            // which yields a 270x135 watermark.
            outputSize.width * WATERMARK_MAX_SIZE / bitmap.width
        } else {
            outputSize.height * WATERMARK_MAX_SIZE / bitmap.height
        }

        val resized = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * outMultiplier).roundToInt(),
            (bitmap.height * outMultiplier).roundToInt(),
            true
        )

        val offset = computeCorners(
            alignment,
            outputSize,
            Size(resized.width, resized.height)
        )

        return Response(watermark = resized, offset = offset)
    }

    override fun transform(alignment: Corner): Response? {
        val wm = watermarkProvider.getBitmap()
        // When the provider returns no bitmap, no response is produced.
        return wm?.let { createWatermark(it, alignment) }
    }

    private companion object {
        const val WATERMARK_MAX_SIZE = 0.25F
    }
}
