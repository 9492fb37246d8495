/*
 * Shows interest entries as tinted text rows in a RecyclerView and reports row clicks through a
 * replaceable lambda. ListAdapter diffs submitted lists with the shared ItemDiffUtils callback,
 * and rows are bound from currentList. Click handling looks up the item at click time rather than
 * keeping the item from bind time.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import unnamed.BaseViewHolder
import unnamed.R.color as ColorResources
import unnamed.InterestData
import unnamed.R.layout as LayoutRes2
import unnamed.getLayoutInflater

class TextItemAdapter : ListAdapter<InterestData, BaseViewHolder<InterestData>>(ItemDiffUtils.getCallback()) {
    /**
     * The default is a no-op, so clicks are silently dropped until setOnItemClick is called.
     */
    private var onItemClick: (InterestData) -> Unit = { _ -> }

    fun setOnItemClick(onItemClick: (item: InterestData) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun getOnItemClick(): (InterestData) -> Unit {
        return onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<InterestData> {
        val inflater = parent.context.getLayoutInflater()
        val view = inflater.inflate(LayoutRes2.item_interest, parent, false)
        return TextViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<InterestData>, position: Int) {
        holder.bind(currentList[position])
    }

    internal inner class TextViewHolder(item: View) : BaseViewHolder<InterestData>(item) {
        /**
         * The item_interest root must be an AppCompatTextView, or this cast throws.
         */
        override fun bind(data: InterestData) = with(itemView as AppCompatTextView) {
            text = data.interest
            // Index 0 is the left compound drawable, so the layout must supply one. The tint is
            // applied again on every bind.
            compoundDrawables[0]
                .setColorFilter(
                    PorterDuffColorFilter(
                        ContextCompat.getColor(context, ColorResources.interestIconTint),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
            // The listener is set again on each bind, which replaces the one left from the row's
            // previous item.
            setOnClickListener { view -> handleClick(view) }
        }

        private fun handleClick(view: View) {
            // Reading currentList at click time means the click reports whatever item the row
            // shows now, even after a list update moved it.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val interest = currentList[position]
            onItemClick(interest)
        }
    }
}
