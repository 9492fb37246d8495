/*
 * Backs a RecyclerView of media items from which the user picks up to maxSelection entries. The
 * caller-owned selection list is changed in place, and its order gives the serial number drawn on
 * each radio button. Selection changes are sent as partial rebinds with payload 1, which the
 * payload-aware onBindViewHolder routes to updateSelection instead of a full bind. A MediaItem
 * payload refreshes only the radio visibility. Stable ids derived from UUID bits keep each holder
 * tied to its item across list updates.
 */
package unnamed

import android.os.ParcelUuid
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber
import com.fenriro.sdk.gallery.ui.widget.RoundedImageView

class SelectionAdapter(
    private val selection: MutableList<ParcelUuid>,
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter2,
    private val maxSelection: Int,
    private val clickCallback: (item: MediaItem?) -> Unit
) :
    ListAdapter<MediaItem, SelectionAdapter.SelectableViewHolder>(ItemDiffCallbacks.itemCallback) {

    /**
     * Read only when a holder binds, and setting it notifies nothing, so visible holders keep
     * their old radio state until rebound or given setRadioState.
     */
    internal var multiSelectEnabled = false

    init {
        // Runs in init, before any observer can register, which is when RecyclerView allows this
        // call.
        setHasStableIds(true)
    }

    /**
     * Linear search of the selection list.
     */
    private fun containsUuid(uuid: ParcelUuid) = uuid in selection

    // Payload 1 marks a change of the selection state
    private fun notifyUuidChanged(uuid: ParcelUuid) =
        notifyItemChanged(currentList.indexOfFirst { it.uuid == uuid }, 1)

    /**
     * Return a stable ID for the item at <code>position</code>, derived from its UUID.
     *
     * @param position Adapter position to query
     * @return the stable ID of the item at position
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return RecyclerView.NO_ID
        // The 128-bit UUID is folded into 64 bits by XOR of its halves: msb 0x1 and lsb 0x3 give
        // id 2.
        return item.uuid.uuid.run { mostSignificantBits xor leastSignificantBits }
    }

    /**
     * Clear selection and update view
     */
    fun clearSelection() {
        // Copies the list first, because clear empties the list the notify loop reads; each former
        // uuid then gets payload 1 so its radio unchecks.
        val selectedIds = selection.toList()
        selection.clear()
        selectedIds.forEach { notifyUuidChanged(it) }
    }

    /**
     * Deselect the deleted items that are currently selected
     */
    fun removeItems(deletedItems: List<MediaItem>): Boolean {
        // Returns false only for an empty argument; otherwise true, even if none of the items was
        // selected.
        if (deletedItems.isEmpty()) return false
        val uuids = deletedItems.map { it.uuid }
        uuids.forEach { uuid ->
            if (uuid in selection) {
                // A selected uuid always takes the remove branch, so this deselects it and
                // renumbers the remaining selection.
                toggleSelection(uuid)
            }
        }
        return true
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        getItem(position)?.let { item ->
            holder.bind(item)
            // A full bind places the radio directly, with no animation.
            holder.setRadioState(multiSelectEnabled, true)
        }
    }

    override fun onBindViewHolder(
        holder: SelectableViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Empty payloads mean RecyclerView wants a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach {
                when (it) {
                    // Matches the Int payload sent by notifyUuidChanged.
                    1 -> holder.updateSelection()
                    is MediaItem -> holder.updateSelectVisibility(it)
                }
            }
        }
    }

    /**
     * Called when RecyclerView needs a new [RecyclerView.ViewHolder] of the given type to represent
     * an item.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectableViewHolder =
        SelectableViewHolder(
            parent.context.getLayoutInflater().inflate(R.layout.item_selectable_media, parent, false),
            clickCallback
        )

    /**
     * Switch selection of item and notifyItemChanged
     */
    fun toggleSelection(item: ParcelUuid): Boolean {
        // The result is true when the item was removed or added, and false when it was absent and
        // the cap is already reached.
        return if (containsUuid(item)) {
            selection.remove(item)
            notifyUuidChanged(item)
            // Removing shifts later indices, so every remaining item is refreshed to redraw its
            // number: removing a from [a, b, c] makes b 1 and c 2.
            selection.forEach { notifyUuidChanged(it) }
            true
        } else if (selection.size < maxSelection) {
            selection.add(item)
            notifyUuidChanged(item)
            true
        } else {
            false
        }
    }

    /**
     * return a list of the selected MediaItem.uuids
     */
    val selectedUuids: List<ParcelUuid>
        get() = selection

    /**
     * Inner, so holders read the adapter's selection, multiSelectEnabled and durationFormatter
     * directly.
     */
    inner class SelectableViewHolder(
        val containerView: View,
        private val onItemClicked: (item: MediaItem?) -> Unit
    ) : RecyclerView.ViewHolder(containerView) {

        /**
         * Set by bind and updateSelectVisibility; it is null before the first bind, so the click
         * callback can receive null.
         */
        private var item: MediaItem? = null
        private val radioOffsetPx =
            containerView.context.resources.getDimension(R.dimen.radio_button_offset)

        init {
            // Reads item when the click happens, so a recycled holder reports its current item.
            containerView.bindClick {
                onItemClicked(item)
            }
        }

        /**
         * Slides from 0 to the offset and makes the radio visible at the start, so the movement
         * can be seen.
         */
        private fun showRadioButton() = AnimatorFactory.playTogether(arrayOf(
            AnimatorFactory.animateTranslationY(
                containerView.findViewById(R.id.selectRadioBtn),
                startY = 0f,
                endY = radioOffsetPx
            )),
            duration = 250L,
            onStart = { containerView.findViewById<RadioButtonWithNumber>(R.id.selectRadioBtn).visibility = View.VISIBLE },
            onEnd = {},
            startDelay = 0L,
            onCancel = {}
        )

        /**
         * Starts from the current translationY so an interrupted show does not jump, and hides the
         * radio only at the end.
         */
        private fun hideRadioButton() = AnimatorFactory.playTogether(arrayOf(
            AnimatorFactory.animateTranslationY(
                containerView.findViewById(R.id.selectRadioBtn),
                startY = containerView.findViewById<RadioButtonWithNumber>(R.id.selectRadioBtn).translationY,
                endY = 0f
            )),
            duration = 250L,
            onStart = {},
            onEnd = { containerView.findViewById<RadioButtonWithNumber>(R.id.selectRadioBtn).visibility = View.INVISIBLE },
            startDelay = 0L,
            onCancel = {}
        )

        private fun updateSerialNumber(selected: Boolean) {
            containerView.findViewById<RadioButtonWithNumber>(R.id.selectRadioBtn).apply {
                if (selected) {
                    // indexOf is zero-based, so +1 gives the shown number: the second selected
                    // uuid shows "2". A missing uuid gives 0 and a null item gives -1, and both
                    // fail i > 0, so the label is blank.
                    val i =
                        item?.uuid?.let { selection.indexOf(it) }
                            ?.plus(1)
                            ?: -1
                    serialNumber = if (i > 0) i.toString() else ""
                } else {
                    serialNumber = ""
                }
                // Forces a redraw so the new serial number appears.
                invalidate()
            }
        }

        internal fun bind(item: MediaItem) {
            this.item = item

            when (item) {
                is ImageGalleryResource -> {
                    containerView.findViewById<TextView>(R.id.durationLabelView).visibility =
                        View.GONE
                }
                is VideoGalleryResource -> {
                    containerView.findViewById<TextView>(R.id.durationLabelView).apply {
                        visibility = View.VISIBLE
                        text = durationFormatter.format(item.fileSize)
                    }
                }
                else -> {}
            }

            containerView.findViewById<RoundedImageView>(R.id.thumbnailImageView).let {
                // The placeholder shows until the thumbnail loads.
                imageLoader.loadImage(it, item.fileUri, placeholderResId = ResourceIds2.ICON_SMALL)
            }

            // Ends the bind by applying radio visibility and selection state for the new item.
            updateSelectVisibility(item)
        }

        internal fun setRadioState(multiSelectEnabled: Boolean, noAnimation: Boolean) {
            // The direct path sets the final state at once; the other path animates from the
            // current position.
            if (noAnimation) {
                containerView.findViewById<RadioButtonWithNumber>(R.id.selectRadioBtn).apply {
                    visibility =
                        if (multiSelectEnabled) View.VISIBLE else View.INVISIBLE
                    translationY = if (multiSelectEnabled) radioOffsetPx else 0f
                }
            } else {
                if (multiSelectEnabled) {
                    showRadioButton()
                } else {
                    hideRadioButton()
                }
            }
        }

        /**
         * Evaluates to null when no item is bound yet.
         */
        internal fun updateSelection() = item?.run {
            val isSelected = containsUuid(uuid)
            containerView.findViewById<RadioButtonWithNumber>(R.id.selectRadioBtn)
                .setChecked(isSelected)
            updateSerialNumber(isSelected)
        }

        internal fun updateSelectVisibility(it: MediaItem) {
            // Stores the item so later payload-1 updates use the new one.
            item = it
            containerView.findViewById<FrameLayout>(R.id.selectRadioBtnContainer).apply {
                visibility = if (item?.sourceKind == FileStatus.VALID_FILE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            // Items without VALID_FILE keep a hidden radio and skip the refresh, so their checked
            // state and number stay as they were.
            if (item?.sourceKind == FileStatus.VALID_FILE) {
                setRadioState(multiSelectEnabled, noAnimation = true)
                updateSelection()
            }
        }
    }
}
