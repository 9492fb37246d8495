/*
 * Shows Effect items in a RecyclerView list, using each effect's typeId as the view type that
 * picks one of three row layouts. Lists arrive through submitList, and EffectDiff decides which
 * rows changed. Binding gives each ActionableEffectView its effect, an optional preview image and
 * the callback. imageLoader and callback are read only at bind time, so set them before submitting
 * a list.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import unnamed.Effect
import unnamed.EffectPreviewRes
import unnamed.ImageLoader
import unnamed.Layouts
import unnamed.R.id as ViewIds
import unnamed.getLayoutInflater

/**
 * [EffectAdapter] is a [RecyclerView.Adapter] implementation used to inflate [ActionableEffectView] views.
 */
internal class EffectAdapter : ListAdapter<Effect, EffectAdapter.EffectViewHolder>(EffectDiff.callback) {
    var imageLoader: ImageLoader? = null
    var callback: ActionableEffectView.Callback? = null

    /**
     * Empties the list and forces a full refresh so no stale rows stay drawn.
     */
    fun clear() {
        submitList(listOf())
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = currentList[position].typeId

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.effectView.apply {
            val item = currentList[position]
            setEffect(item)
            // Effects without a previewUri skip image loading, and so does a null imageLoader.
            item.previewUri?.run {
                imageLoader?.loadImage(
                    findViewById<BorderedImageView>(ViewIds.effectIconView),
                    this,
                    EffectPreviewRes.placeholder,
                    EffectPreviewRes.fallback
                )
            }
            this.callback = this@EffectAdapter.callback
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        return EffectViewHolder(
            parent.context.getLayoutInflater().inflate(
                // view types come from Effect.typeId
                when (viewType) {
                    // Any typeId other than 1001 or 2002 falls back to the sticker category
                    // layout.
                    1001 -> Layouts.filterItem
                    2002 -> Layouts.effectItem
                    else -> Layouts.stickerCategoryItem
                }, parent, false
            )
        )
    }

    class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root of every inflated layout must be an ActionableEffectView, or this cast throws
         * ClassCastException.
         */
        val effectView: ActionableEffectView = view as ActionableEffectView
    }
}
