/*
 * Forwards Glide load outcomes to two callbacks: failure without any details, and success with the
 * drawable. Returning false from both lets Glide go on to show the error drawable or set the
 * result on its target.
 */
package unnamed

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class DrawableLoadCallbacks(
    private val onFailed: () -> Unit,
    private val onResourceReady: (Drawable) -> Unit,
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean,
    ): Boolean {
        onFailed()
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        onResourceReady(resource)
        return false
    }
}
