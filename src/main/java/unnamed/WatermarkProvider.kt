/*
 * The watermark bitmap put over exported videos when the licence's time bomb has gone off: the
 * export_watermark drawable at its own size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

class WatermarkProvider(private val context: Context) : BitmapProvider {

    override fun getBitmap(): Bitmap? =
        ContextCompat.getDrawable(context, R.drawable.export_watermark)?.toBitmap()
}
