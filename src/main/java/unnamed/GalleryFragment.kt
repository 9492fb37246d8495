/*
 * Shows a grid of gallery media items, lets the user select up to a limit and reports selection
 * counts to a parent callback. The launch arguments arrive as a parcel in the fragment's bundle
 * and are read lazily. The view model supplies results and keeps selected ids while the view is
 * recreated. onAttach finds the callback, onViewCreated builds the grid and adapter and starts
 * observing, and onDestroyView saves the selection so the next adapter starts from it.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.annotation.MainThread
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.gallery.R
import kotlinx.android.synthetic.main.gallery_fragment.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import unnamed.SelectionAdapter.SelectableViewHolder
import unnamed.GalleryViewModel.GalleryResult

internal class GalleryFragment : WindowInsetsFragment(), ClassInfo {

    companion object {

        /**
         * Puts the args in the bundle under GALLERY_ARGS so the system can recreate the fragment
         * with the same arguments.
         */
        fun newInstance(args: GalleryArgs) = GalleryFragment().apply {
            arguments = bundleOf(GALLERY_ARGS to args)
        }

        private const val GALLERY_ARGS = "GALLERY_ARGS"
    }

    /**
     * Set in onAttach and cleared in onDetach, so every use goes through a safe call and is
     * skipped while detached.
     */
    private var callback: ProtoVisitor? = null

    private val viewModel: GalleryViewModel by viewModel()

    private val mediaSettings: ImageLoader by inject { parametersOf(this) }

    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    /**
     * Read once, on first access; throws if the bundle has no parcel under GALLERY_ARGS, and the
     * cast fails if the parcel is another Parcelable type.
     */
    private val args: GalleryArgs by lazy(LazyThreadSafetyMode.NONE) {
        val parcelable = requireArguments().getParcelable<Parcelable>(GALLERY_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
        parcelable as GalleryArgs
    }
    /**
     * A value below 1 means no limit: 0 or -1 becomes Int.MAX_VALUE, while 5 stays 5.
     */
    private val maxSelectedItems: Int by lazy(LazyThreadSafetyMode.NONE) {
        val selected = args.maxSelectedItems
        if (selected < 1) {
            Int.MAX_VALUE
        } else {
            selected
        }
    }
    private val mediaType: SelectionMode by lazy(LazyThreadSafetyMode.NONE) { args.galleryMediaType }

    /**
     * Looked up from the view on every access, so it throws if used before onViewCreated or after
     * the view is gone.
     */
    private val adapter: SelectionAdapter
        get() = requireView().galleryRecyclerView.adapter as SelectionAdapter

    override val insetsView: Sequence<View>
        get() = sequenceOf()

    override val layoutResId: Int
        get() = R.layout.gallery_fragment

    /**
     * Keeps the list's own top padding and adds the inset to it: top padding 8 and inset 48 give
     * bottom padding 56.
     */
    override fun applyBottomPadding(paddingBottom: Int) {
        with(requireView().galleryRecyclerView) {
            updatePadding(
                bottom = paddingTop + paddingBottom
            )
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after the adapter exists, so it re-marks the laid-out rows and resends the selected
        // count to keep the callback in step with a carried-over selection.
        restoreSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().galleryRecyclerView.apply {
            layoutManager = GridLayoutManager(context, context.resolveColumnCount(R.integer.gallery_columns))
            adapter = createAdapter()
        }

        observeResults()
    }

    override fun onResume() {
        super.onResume()
        callback?.visitMessage(this)
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stores the selection in the view model because the adapter is dropped with the view;
        // createAdapter seeds the next adapter from these ids.
        viewModel.setSelectedIds(adapter.selectedUuids)
    }

    private fun restoreSelection() {
        refreshVisibleItems()
        callback?.visitField(adapter.selectedUuids.size, mediaType)
    }

    private fun scrollToTop() {
        val layoutManager = requireView().galleryRecyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Starts from the view model's saved ids. The click lambda ignores items with no sourceKind,
     * shows a toast for files not marked VALID_FILE and otherwise toggles the selection.
     */
    private fun createAdapter(): RecyclerView.Adapter<*> {
        return SelectionAdapter(
            viewModel.selectedIds.toMutableList(),
            mediaSettings,
            durationFormatter,
            maxSelectedItems
        ) { item ->
            if (item?.sourceKind != null) {
                if (item.sourceKind !== FileStatus.VALID_FILE) {
                    (context ?: return@SelectionAdapter).showToastText(getString(R.string.err_gallery_broken_file))
                    return@SelectionAdapter
                }

                // When toggleSelection returns false the change was refused, and the else branch
                // reports this as reaching the maxSelectedItems limit.
                val changed = adapter.toggleSelection(item.uuid)
                if (changed) {
                    callback?.visitField(adapter.selectedUuids.size, mediaType)
                } else {
                    (context ?: return@SelectionAdapter).showToastText(
                        resources.getQuantityString(R.plurals.err_gallery_limit_selected, maxSelectedItems, maxSelectedItems)
                    )
                }
            }
        }
    }

    private fun observeResults() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.result.nonNull().observe(viewLifecycleOwner) { result ->
            when (result) {
                is GalleryResult.Empty -> showEmptyState()
                is GalleryResult.Content -> updateItems(result.isAlbumChanged, result.picturesList)
            }
        }
    }

    private fun updateItems(isAlbumChanged: Boolean, items: List<MediaItem>) {
        // Drops the view model's selectedItems from the adapter first, and reports the new count
        // only if something was actually removed.
        if (adapter.removeItems(viewModel.selectedItems)) {
            callback?.visitField(adapter.selectedUuids.size, mediaType)
        }

        // The scroll runs in the submit callback, after the new list has been applied.
        adapter.submitList(items) {
            scrollToTopIfNeeded(isAlbumChanged)
        }

        with(requireView()) {
            galleryRecyclerView.visibility = View.VISIBLE
            galleryEmptyView.visibility = View.GONE
        }
    }

    private fun scrollToTopIfNeeded(isAlbumChanged: Boolean) {
        if (isAlbumChanged) {
            scrollToTop()
        }
    }

    private fun showEmptyState() {
        with(requireView()) {
            galleryRecyclerView.visibility = View.GONE
            galleryEmptyView.visibility = View.VISIBLE
            emptyText.text = getEmptyText()
            emptyMessage.text = getEmptyMessage()
        }
    }

    private fun getEmptyText(): String {
        return when (args.galleryMediaType) {
            SelectionMode.VIDEO -> getString(R.string.gallery_empty_video_list)
            SelectionMode.IMAGE -> getString(R.string.gallery_empty_image_list)
            else -> getString(R.string.gallery_empty_media_list)
        }
    }

    private fun getEmptyMessage(): String {
        return ""
    }

    override fun onAlbumSelected(selectedAlbum: GalleryAlbum) {
        viewModel.loadMediaFromGallery(args.mode, mediaType, selectedAlbum)
    }

    /**
     * Finds the item in the view model's current items for each selected uuid, in the order of
     * selectedUuids, and drops uuids that have no match.
     */
    override fun getSelectedItems(): List<MediaItem> =
        adapter.selectedUuids.mapNotNull { uuid ->
            viewModel.items.find { item -> item.uuid == uuid }
        }

    /**
     * Returns true only when there was a selection to clear, and in that case reports a count of
     * zero.
     */
    override fun clearSelection(): Boolean {
        val hasSelection = adapter.selectedUuids.isNotEmpty()
        if (hasSelection) {
            adapter.clearSelection()
            callback?.visitField(0, mediaType)
        }
        return hasSelection
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tries the parent fragment first, then the host context; if neither implements the
        // callback, it logs the reason and leaves callback null.
        callback = parentFragment as? ProtoVisitor ?: this.context as? ProtoVisitor ?: run {
            val msg = if (this.context == null) {
                "Fragment not attached to host"
            } else {
                "Can not get ${ProtoVisitor::class.java.simpleName} callback"
            }
            Log.wtf(javaClass.simpleName, msg)
            null
        }
    }

    @MainThread
    private fun refreshVisibleItems() {
        // Set before the empty check, so multi-select is on even when no rows are laid out.
        adapter.multiSelectEnabled = true
        val list = requireView().galleryRecyclerView
        val layoutManager = list.layoutManager as LinearLayoutManager
        val childCount = list.childCount
        if (childCount <= 0) {
            return
        }
        for (i in 0 until childCount) {
            val child = list.getChildAt(i)
            if (child == null) {
                continue
            }
            val holder = list.getChildViewHolder(child)
            if (holder !is SelectableViewHolder) {
                continue
            }

            // items laid out but outside the visible range are marked as external
            val itemPosition = layoutManager.getPosition(child)
            // For example, with visible positions 4 to 15, laid-out rows at positions 3 or 16 are
            // marked external.
            val isExternal = itemPosition < layoutManager.findFirstVisibleItemPosition()
                    || itemPosition > layoutManager.findLastVisibleItemPosition()
            holder.setRadioState(true, isExternal)
        }
    }
}
