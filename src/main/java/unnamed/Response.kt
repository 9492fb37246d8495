/*
 * A watermark ready to draw: the bitmap scaled for the output frame and the corners it covers.
 */
package unnamed

import android.graphics.Bitmap

data class Response(val watermark: Bitmap, val offset: WatermarkOffset)
