/*
 * Drives a RecyclerView of source thumbnail cells plus add cells, with at most one cell selected
 * at a time. The CellType ordinal of each item is its view type. Selection lives in two places
 * that must stay in step: selectedPosition and the checked flag of that item's CheckableData,
 * which clearSelectionInternal and selectCell update together. Drag moves go through onItemMove,
 * which clears the selection, swaps the items and reports the move through onItemMoved.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import java.util.Collections
import unnamed.CheckableData
import unnamed.DurationFormatter2
import unnamed.GlideImageLoader
import unnamed.ItemMoveListener
import unnamed.Layouts
import unnamed.SelectableHolder
import unnamed.TimestampedSource
import unnamed.R.id as ViewIds
import unnamed.layoutInflater

internal class CellAdapter(
    private val imageLoader: GlideImageLoader,
    private val showDurations: Boolean,
    private val durationFormatter: DurationFormatter2
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveListener {

    private var selectedPosition = -1
    /**
     * Unchecks the selected item if it is checkable and resets selectedPosition to -1. Passing
     * shouldNotify as false lets a caller that has already updated the view skip the redraw.
     */
    private fun clearSelectionInternal(shouldNotify: Boolean = true) {
        if (selectedPosition > -1) {
            (items[selectedPosition] as? CellItem.CheckableItem)?.checkableData?.setChecked(false)
            if (shouldNotify) {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = -1
        }
    }

    /**
     * Counts every CheckableItem in the list, checked or not, and is recalculated only when items
     * is reassigned.
     */
    var checkedCount = 0
        private set

    var items: List<CellItem> = ArrayList()
        set(value) {
            clearSelectionInternal(false)
            field = value
            checkedCount = value.filterIsInstance<CellItem.CheckableItem>().size
            notifyDataSetChanged()
        }

    var onItemClick: (TimestampedSource) -> Unit = {}
    var onItemMoved: (from: Int, to: Int) -> Unit = { _, _ -> }
    var onAddClick: () -> Unit = {}

    override fun onItemMove(from: Int, to: Int) {
        // Selection is cleared first so that the checked flag and selectedPosition never refer to
        // a cell that is about to move.
        clearSelectionInternal()
        Collections.swap(items, from, to)
        notifyItemMoved(from, to)
        onItemMoved(from, to)
    }

    override fun getItemCount() = items.size

    /**
     * ITEM becomes view type 0 and ADD becomes 1, and onCreateViewHolder matches the same
     * ordinals.
     */
    override fun getItemViewType(position: Int) = items[position].type.ordinal

    fun selectCell(i: Int) {
        clearSelectionInternal()
        // An index past the end of the list, or one pointing at an add cell, leaves nothing
        // selected because getOrNull or the cast yields null.
        if (i in 0..itemCount) {
            (items.getOrNull(i) as? CellItem.CheckableItem)
                ?.let {
                    it.checkableData.setChecked(true)
                    notifyItemChanged(i)
                    selectedPosition = i
                }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Add cells carry no per-item data, so only CellViewHolder is bound.
        when (holder) {
            is CellViewHolder -> holder.bind(items[position] as CellItem.CheckableItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CellType.ITEM.ordinal -> CellViewHolder(
                parent.context.layoutInflater.inflate(
                    Layouts.trimmerThumbnailItem, parent, false
                )
            )
            CellType.ADD.ordinal -> {
                AddViewHolder(
                    parent.context.layoutInflater.inflate(
                        Layouts.trimmerAddItem, parent, false
                    )
                        .apply {
                            setOnClickListener { onAddClick() }
                        }
                )
            }
            else -> throw IllegalStateException("Not supported viewType = $viewType")
        }
    }

    internal enum class CellType {
        ITEM, ADD
    }

    internal sealed class CellItem(val type: CellType) {
        data class CheckableItem(
            val checkableData: CheckableData<TimestampedSource>,
            val rotation: Rotation
        ) : CellItem(CellType.ITEM) {
            override fun toString() = "Item(checkableData=$checkableData, rotation=$rotation)"
        }

        object AddItem : CellItem(CellType.ADD)
    }

    internal class AddViewHolder(view: View) : RecyclerView.ViewHolder(view)

    internal inner class CellViewHolder(view: View) : RecyclerView.ViewHolder(view), SelectableHolder {

        override fun setSelectedState(selected: Boolean) {
            if (selected) {
                if (adapterPosition == selectedPosition) {
                    itemView.findViewById<BorderedImageView>(ViewIds.thumbImageView).drawBorder = false
                }
                // If this cell was already the selected one, its border was just hidden directly,
                // so the clear skips notifyItemChanged. For any other cell, the previously
                // selected cell is redrawn instead. Unselect events do nothing.
                clearSelectionInternal(adapterPosition != selectedPosition)
            }
        }

        /**
         * True whenever the list holds two or more checkable cells, however many are actually
         * checked.
         */
        override fun hasMultipleChecked() = checkedCount > 1

        fun bind(cellData: CellItem.CheckableItem) {
            itemView.findViewById<BorderedImageView>(ViewIds.thumbImageView).apply {
                drawBorder = cellData.checkableData.isChecked
            }

            itemView.findViewById<TextView>(ViewIds.durationTextView)
                .apply {
                    // Uses GONE rather than INVISIBLE, so the label takes no space when durations
                    // are off.
                    visibility = if (showDurations) View.VISIBLE else View.GONE
                    if (showDurations) {
                        text = durationFormatter.format(cellData.checkableData.data.timestamp)
                    }
                }

            itemView.findViewById<BorderedImageView>(ViewIds.thumbImageView).apply {
                setOnClickListener { onItemClick(cellData.checkableData.data) }
                imageLoader.loadThumb(this, cellData.checkableData.data.thumbnail)
            }

            itemView.findViewById<BorderedImageView>(ViewIds.thumbImageView).apply {
                rotation = cellData.rotation.angle.toFloat()
            }
        }
    }
}
