/*
 * Shows a list of checkable AR effects in a RecyclerView, diffing submitted lists with
 * DiffCallbacks.itemCallback and inflating every row from the layout id given at construction.
 * Each holder stores its bound item in the row's tag, and the click handler, set once in the
 * holder's init, reads whichever item was bound last. An effect whose resourcePath is a network
 * URL is treated as remote: a click reports it together with its position, and the row shows its
 * download state. A click on a local effect reports a selection instead. Callers assign
 * clickListener and imageLoader from outside.
 */
package unnamed

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import java.io.File

internal class EffectListAdapter(
    @param:LayoutRes private val effectLayoutId: Int
) : ListAdapter<CheckableArEffect, EffectListAdapter.EffectViewHolder>(DiffCallbacks.itemCallback) {

    inner class EffectViewHolder(view: View, listener: EffectClickListener?) :
        RecyclerView.ViewHolder(view) {

        private val effectView = view as CheckableArEffectView

        init {
            effectView.setOnClickListener {
                // The tag is only set in bind, so a click before the first bind, or on a tag of
                // another type, does nothing.
                val effect = containerView.tag as? CheckableArEffect ?: return@setOnClickListener

                if (URLUtil.isNetworkUrl(effect.effect.uri)) {
                    listener?.onRemoteEffectClick(effect, adapterPosition)
                } else {
                    // A local effect that is already selected with its icon showing ignores taps,
                    // so selection is not reported again for it.
                    if (effect.isChecked && effectView.findViewById<ImageView>(R.id.effectIconView).isVisible) return@setOnClickListener
                    listener?.onEffectSelected(effect)
                }
            }
        }

        val containerView: View get() = itemView

        fun bind(checkableArEffect: CheckableArEffect) {
            containerView.tag = checkableArEffect

            // A network preview path is parsed as it is; a null path falls back to Uri.EMPTY,
            // which later shows the empty-preview drawable instead of calling the image loader.
            val effectPreviewUri = if (URLUtil.isNetworkUrl(checkableArEffect.effect.preview)) {
                checkableArEffect.effect.preview?.let { Uri.parse(it) } ?: Uri.EMPTY
            } else {
                // Local previews: type 1000 is a parsable URI string, type 1001 a file path
                checkableArEffect.effect.preview?.let {
                    when (checkableArEffect.effect.typeId) {
                        1000 -> Uri.parse(it)
                        1001 -> Uri.fromFile(File(it))
                        else -> Uri.EMPTY
                    }
                } ?: Uri.EMPTY
            }

            if (effectPreviewUri == Uri.EMPTY) {
                containerView.findViewById<BorderedImageView>(R.id.effectImageView)
                    .setImageResource(R.drawable.effect_preview_empty)
            } else {
                imageLoader?.loadImage(
                    containerView.findViewById(R.id.effectImageView),
                    effectPreviewUri,
                    R.drawable.effect_preview_placeholder,
                    R.drawable.effect_preview_error
                )
            }

            effectView.setEffect(checkableArEffect)
            effectView.animateScale()

            // Remote rows switch on isDownloading: while downloading, the animation view is shown
            // and the download button hidden; otherwise the button is shown. Local rows hide both
            // views.
            if (URLUtil.isNetworkUrl(checkableArEffect.effect.uri)) {
                effectView.findViewById<LottieAnimationView>(R.id.downloadingAnimationView)
                    .isVisible = checkableArEffect.isDownloading
                if (checkableArEffect.isDownloading) {
                    effectView.findViewById<LottieAnimationView>(R.id.downloadingAnimationView).playAnimation()
                    effectView.findViewById<ImageView>(R.id.effectDownloadBtn).isVisible = false
                } else {
                    effectView.findViewById<LottieAnimationView>(R.id.downloadingAnimationView).cancelAnimation()
                    effectView.findViewById<ImageView>(R.id.effectDownloadBtn).isVisible = true
                }
            } else {
                effectView.findViewById<ImageView>(R.id.effectDownloadBtn).isVisible = false
                effectView.findViewById<LottieAnimationView>(R.id.downloadingAnimationView).isVisible = false
                effectView.findViewById<LottieAnimationView>(R.id.downloadingAnimationView).cancelAnimation()
            }
        }
    }

    init {
        // Stable ids come from getItemId, which uses each item's hashCode, so an item whose
        // hashCode changes is treated as a different item.
        this.setHasStableIds(true)
    }

    var clickListener: EffectClickListener? = null
    var imageLoader: ImageLoader? = null

    interface EffectClickListener {
        fun onEffectSelected(effect: CheckableArEffect)
        fun onRemoteEffectClick(effect: CheckableArEffect, position: Int)
    }

    fun clearItems() {
        submitList(emptyList())
    }

    /**
     * Returns the first item with isChecked set, or null when none is selected or the list is
     * empty.
     */
    fun getSelectedEffect(): CheckableArEffect? = currentList.find { it.isChecked }

    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    /**
     * Type of the first item, or null when the list is empty.
     */
    fun getFirstEffectType(): Int? = if (currentList.isEmpty()) null else currentList[0].effect.typeId

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val inflater = parent.context.getLayoutInflater()
        val view = inflater.inflate(effectLayoutId, parent, false)
        // The listener is captured when each holder is created, so clickListener must be assigned
        // before rows are first created; later assignments reach only holders created afterwards.
        return EffectViewHolder(view, clickListener)
    }
}
