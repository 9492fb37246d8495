/*
 * Declares a single source of a bitmap for callers that need one.
 */
package unnamed

import android.graphics.Bitmap

/**
 * Wraps function for getting bitmap.
 */
interface BitmapProvider {

    fun getBitmap(): Bitmap?
}
