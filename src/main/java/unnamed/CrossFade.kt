/*
 * Transformation GlideImageLoader adds for cross-faded loads. The pixels stay as they are (the fade
 * itself is the request's transition); its cache key keeps cross-faded results apart from the
 * plain ones.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

internal class CrossFade : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap = toTransform

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is CrossFade

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "unnamed.CrossFade"
    }
}
