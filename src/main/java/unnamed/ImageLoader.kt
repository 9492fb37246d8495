/*
 * Loads images, thumbnails and GIFs from a Uri into an ImageView; GlideImageLoader is the
 * implementation the editor's dependency container builds for a fragment, view or context.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageLoader {
    fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderResId: Int? = null,
        errorResId: Int? = null,
        crossFade: Boolean = false,
        blurRadius: Int = 0,
        skipCache: Boolean = false,
    )

    fun loadImageWithCallbacks(
        view: ImageView,
        uri: Uri,
        placeholderResId: Int? = null,
        errorResId: Int? = null,
        crossFade: Boolean = false,
        onResourceReady: (Drawable) -> Unit = {},
        onFailed: () -> Unit = {},
    )

    fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int)

    fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit)
}
