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
        if (crossFade) options.o0(CenterCrop(), CrossFade())
        else if (blurRadius > 0) options.o0(CenterCrop(), BlurTransform(blurRadius))
        else options.j0(if (view.scaleType == ImageView.ScaleType.CENTER_INSIDE) FitCenter() else CenterCrop())

        errorResId?.let { options.j(it) }

        placeholderResId?.let { options.placeholder(it) }

        // Cache-related options change only when skipCache is true; otherwise the request keeps
        // its default caching.
        if (skipCache) {
            options.diskCacheStrategy(DiskCacheStrategy.b)
            options.i0(true)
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

        options.j0(if (crossFade) CrossFade() else CenterCrop())

        errorResId?.let { options.j(it) }

        placeholderResId?.let { options.placeholder(it) }

        glideRequests.load(uri)
            .apply(options)
            .thumbnail(0.01f)
            .G0(DrawableLoadCallbacks(onFailed, onResourceReady))
            .into(view)
    }

    override fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int) {
        glideRequests.load(uri)
            .apply(RequestOptions().g0(FlagOption(crossFade)).override(width, height))
            .into(view)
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
            .G0(DrawableLoadListener(onResourceReady))
            .into(view)
    }
}
