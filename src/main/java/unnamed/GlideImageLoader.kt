/*
 * Loads URIs into ImageViews through Glide, choosing the request manager once at construction and
 * building a fresh RequestOptions on every call. Each load method picks transforms from its flags,
 * adds placeholder and error resources only when given, and attaches a listener when callers need
 * the result.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

internal class GlideImageLoader(
    context: Context? = null,
    view: View? = null,
    fragment: Fragment? = null,
) : ImageLoader {
    /**
     * The source is chosen in the order fragment, then view, then context; if all three are null,
     * context!! throws a NullPointerException during construction.
     */
    private val glideRequests: RequestManager = when {
        fragment != null -> Glide.with(fragment)
        view != null -> Glide.with(view)
        context is FragmentActivity -> Glide.with(context)
        context is Activity -> Glide.with(context)
        else -> Glide.with(context!!)
    }

    override fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderResId: Int?,
        errorResId: Int?,
        crossFade: Boolean,
        blurRadius: Int,
        skipCache: Boolean,
    ) {
        val options = RequestOptions()

        // Cross-fade wins over blur, and blur applies only for a positive radius; otherwise
        // CENTER_INSIDE views get FitCenter and all others CenterCrop. Example: crossFade false
        // with blurRadius 5 gives CenterCrop followed by BlurTransform(5).
        if (crossFade) options.transform(CenterCrop(), CrossFade())
        else if (blurRadius > 0) options.transform(CenterCrop(), BlurTransform(blurRadius))
        else options.transform(if (view.scaleType == ImageView.ScaleType.CENTER_INSIDE) FitCenter() else CenterCrop())

        errorResId?.let { options.error(it) }

        placeholderResId?.let { options.placeholder(it) }

        // Cache-related options change only when skipCache is true; otherwise the request keeps
        // its default caching.
        if (skipCache) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
            options.skipMemoryCache(true)
        }

        glideRequests.load(uri).apply(options).into(view)
    }

    override fun loadImageWithCallbacks(
        view: ImageView,
        uri: Uri,
        placeholderResId: Int?,
        errorResId: Int?,
        crossFade: Boolean,
        onResourceReady: (Drawable) -> Unit,
        onFailed: () -> Unit,
    ) {
        val options = RequestOptions()

        options.transform(if (crossFade) CrossFade() else CenterCrop())

        errorResId?.let { options.error(it) }

        placeholderResId?.let { options.placeholder(it) }

        glideRequests.load(uri)
            .apply(options)
            .thumbnail(0.01f)
            .listener(DrawableLoadCallbacks(onFailed, onResourceReady))
            .into(view)
    }

    override fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int) {
        glideRequests.load(uri)
            .apply(RequestOptions().signature(FlagOption(crossFade)).override(width, height))
            .into(view)
    }

    /**
     * Loads the thumbnail behind uri (for a video, its first frame) centre-cropped into the view.
     */
    fun loadThumb(view: ImageView, uri: Uri) {
        glideRequests.load(uri).centerCrop().into(view)
    }

    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
        val options = RequestOptions().placeholder(R.drawable.ic_gif_placeholder)

        // Cross-fade is enabled so that the GIF placeholder fades out as the loaded image fades
        // in.
        val transition = DrawableTransitionOptions.withCrossFade(
            DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
        )

        glideRequests.load(uri)
            .apply(options)
            .transition(transition)
            .listener(DrawableLoadListener(onResourceReady))
            .into(view)
    }

    fun loadThumbnail(
        imageView: ImageView,
        uri: Uri,
        placeholderRes: Int,
        onLoadSuccess: () -> Unit,
        onLoadError: () -> Unit,
    ) = loadImageWithCallbacks(imageView, uri, placeholderRes, null, false, { onLoadSuccess() }, onLoadError)

    /**
     * Loads uri centre-cropped into the view with its corners rounded by cornerRadius pixels (square
     * for 0).
     */
    fun loadImage(view: ImageView, uri: Uri, cornerRadius: Int) {
        val options = if (cornerRadius > 0) RequestOptions().transform(CenterCrop(), RoundedCorners(cornerRadius))
        else RequestOptions().transform(CenterCrop())
        glideRequests.load(uri).apply(options).into(view)
    }
}
