/*
 * Signature key of GlideImageLoader.loadWithSize: it carries the cross-fade flag, so loads of the
 * same Uri with and without it are cached apart.
 */
package unnamed

import com.bumptech.glide.load.Key
import java.security.MessageDigest

internal data class FlagOption(private val flag: Boolean) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(if (flag) 1 else 0)
    }
}
