/*
 * Shows a bottom sheet with a four-column grid of stickers that the view model loads for the
 * current search query and pages in as the user scrolls. Picking a sticker turns it into
 * StickerEffectCreationParams, hands them to the OnStickerEffectChangeHandler found in onAttach,
 * and closes the sheet. The grid and its listeners are wired only in the dialog's show listener,
 * after the view exists. onViewCreated observes the view model and hooks window insets so the
 * content moves above the keyboard. The stickersLoading flag limits state reporting to one status
 * per load, and hideStatusViews clears it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.Button
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.EditorSearchView
import com.fenriro.sdk.veui.ui.HalfOffsetDecoration
import com.fenriro.sdk.veui.ui.ResultListener as OnStickerEffectChangeHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.roundToInt
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.annotation.KoinInternalApi
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.parametersOf
import unnamed.R.dimen as DimenRes2
import unnamed.R.id as IdRes2
import unnamed.R.layout as LayoutRes2
import unnamed.R.string as StringIds

class ContactStickersFragment : BottomSheetDialogFragment() {

    companion object {
        fun create() = ContactStickersFragment()
    }

    /**
     * Set to true when a state is shown; while true, later states are ignored until
     * hideStatusViews resets it.
     */
    private var stickersLoading = false
    private var stickerChangeHandler: OnStickerEffectChangeHandler? = null
    /**
     * Stays null unless the dialog finds its bottom sheet view when shown.
     */
    private var dialogBehavior: BottomSheetBehavior<View>? = null

    /**
     * Resolved once under a lock; the parameters lambda builds a scope from the activity's base
     * context, so first access needs an attached activity.
     */
    @OptIn(KoinInternalApi::class)
    private val stickerRepository: ImageLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val parameters = { parametersOf(requireActivity().baseContext) }
        getKoin().scopeRegistry.rootScope
            .get<ImageLoader>(ImageLoader::class, null, parameters)
    }

    private val viewModel: EditorStickersViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().getViewModel(
            null,
            null,
            { ViewModelOwner.from(this, this) },
            EditorStickersViewModel::class,
            null
        )
    }

    /**
     * stickerSize falls back to 0 when there is no context, which makes the computed dp width 0 as
     * well.
     */
    private val adapter: StickerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val stickerSize = context?.resources
            ?.getDimensionPixelSize(DimenRes2.editor_sticker_size)
            ?: 0
        StickerAdapter(stickerRepository) { gifBuffer, stickerData, dp ->
            val dpWidth = (stickerSize / dp).roundToInt()
            val stickerEffectParams = StickerEffectCreationParams(gifBuffer, stickerSize, dpWidth,
                stickerData.originalUrl, stickerData.title, stickerData.id)

            // The sheet is dismissed even when no handler was found, so the pick is then dropped.
            stickerChangeHandler?.onResult(stickerEffectParams)
            dismiss()
        }
    }

    /**
     * Requests the window insets to be applied again on every global layout pass.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { requestApplyInsets() }

    // Applies the extra bottom window inset (e.g. the software keyboard) to the content view
    private val insetsListener = object : View.OnApplyWindowInsetsListener {
        private var bottomInset = 0

        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // This is the bottom inset beyond the stable one, e.g. 900 with the keyboard open
            // minus 126 gives 774, and 0 once it closes.
            val newBottomInset = insets.systemWindowInsetBottom - insets.stableInsetBottom
            // layoutListener requests insets on every layout pass, so an unchanged value returns
            // early instead of reapplying the same padding.
            if (newBottomInset == bottomInset) {
                return insets
            }

            bottomInset = newBottomInset
            view!!.findViewById<View>(IdRes2.editorStickersContentParentView)
                .applyBottomInset(bottomInset)
            return insets
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager ?: return
            when (layoutManager) {
                is GridLayoutManager -> {
                    // The last visible position and current query let the view model decide
                    // whether to load the next page.
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    val searchBar = view!!.findViewById<EditorSearchView>(IdRes2.editorStickersSearchView)
                    val query = searchBar.text
                    viewModel.loadMoreIfNeeded(query, lastVisible)
                }
                else -> throw UnsupportedOperationException()
            }
        }
    }

    /**
     * Screen width minus one spacing per column and side space on both edges, split evenly, e.g.
     * (1080 - 8*4 - 16*2) / 4 = 254.
     */
    private fun computeColumnWidth(columns: Int, spacing: Int, deadSpace: Int) =
        (resources.displayMetrics.widthPixels - spacing * columns - deadSpace * 2) / columns

    private fun hideStatusViews() {
        listOf<View>(
            view!!.findViewById(IdRes2.editorStickersNoConnection),
            view!!.findViewById(IdRes2.editorStickersNoStickers),
        ).forEach { it.isVisible = false }

        // Clearing the flag lets the next state from the view model show a status again.
        stickersLoading = false
    }

    private fun requestApplyInsets() {
        activity?.window?.decorView?.requestApplyInsets()
    }

    private fun setupRecyclerView() {
        val recycler = view!!.findViewById<RecyclerView>(IdRes2.editorStickersRecyclerView)
        val spacing = recycler.context.resources
            .getDimensionPixelSize(DimenRes2.editor_sticker_spacing)
        val deadSpace = recycler.context.resources
            .getDimensionPixelSize(DimenRes2.editor_sticker_side_space)
        val columns = 4
        // This pixel width goes to the adapter as the item size, which keeps the four columns
        // filling the row.
        val stickerSize = computeColumnWidth(columns, spacing, deadSpace)

        adapter.stickerSize = stickerSize
        recycler.adapter = adapter

        val layoutManager = GridLayoutManager(recycler.context, columns)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items of view type 3 take the whole row
                return when (adapter.getItemViewType(position)) {
                    // With four spans, such an item fills the whole row on its own.
                    3 -> layoutManager.spanCount
                    else -> 1
                }
            }
        }
        recycler.layoutManager = layoutManager
        recycler.addOnScrollListener(scrollListener)

        val offset = com.fenriro.sdk.veui.ui.Offset(spacing, spacing, spacing, spacing)
        recycler.addItemDecoration(HalfOffsetDecoration(offset))

        recycler.itemAnimator = null

        val searchBar = view!!.findViewById<EditorSearchView>(IdRes2.editorStickersSearchView)

        // Each query the search bar delivers clears the grid, hides status views and reloads
        // defaults for that query.
        searchBar.addDebouncedTextListener(300L) { query ->
            adapter.submitList(emptyList())
            hideStatusViews()
            viewModel.loadStickers(query)
        }

        // Returning true marks the done action as handled after hiding the keyboard.
        searchBar.setOnDoneActionListener {
            context?.getInputMethodManager()?.hideSoftInputFromWindow(view?.windowToken, 0)
            true
        }

        // Retry reloads with whatever text the search bar holds now, not with the last submitted
        // query.
        view!!.findViewById<Button>(IdRes2.editorStickersRetryButton).setOnClickListener {
            hideStatusViews()
            val searchBar = view!!.findViewById<EditorSearchView>(IdRes2.editorStickersSearchView)
            viewModel.loadStickers(searchBar.text)
        }
    }

    private fun observeViewModel() {
        // New items also hide status views and reset the loading gate, so a later failure can be
        // reported.
        viewModel.itemsLiveData.nonNull().observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)

            hideStatusViews()
        }

        viewModel.stateLiveData.nonNull().observe(viewLifecycleOwner) { state ->
            if(!stickersLoading) {
                stickersLoading = true
                when(state) {
                    is ResolutionException.Cancelled -> showNoStickers()
                    is ResolutionException.Failure -> showConnectionLost()
                    is ResolutionException.Pending -> showNetworkError()
                    is ResolutionException.Timeout -> showNoConnection()
                    else -> Unit
                }
            }
        }
    }

    private fun showNetworkError() {
        context?.showToastText(getString(StringIds.err_editor_network_connection_failure))
    }

    private fun showConnectionLost() {
        view!!.findViewById<View>(IdRes2.editorStickersNoConnection)
            .isVisible = true
    }

    private fun showNoConnection() {
        view!!.findViewById<View>(IdRes2.editorStickersNoConnection)
            .isVisible = true
    }

    private fun showNoStickers() {
        view!!.findViewById<View>(IdRes2.editorStickersNoStickers)
            .isVisible = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The handler comes from the parent fragment first, then the host context; if neither
        // implements it, the failure is logged and sticker picks are not delivered.
        stickerChangeHandler = parentFragment as? OnStickerEffectChangeHandler
            ?: this.context as? OnStickerEffectChangeHandler ?: run {
                if (this.context == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        javaClass.simpleName,
                        "Can not get ${OnStickerEffectChangeHandler::class.java.simpleName} callback"
                    )
                }

                null
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The recycler is set up here rather than in onViewCreated, so it runs each time the
        // dialog is shown.
        dialog.setOnShowListener {
            val sheet = dialog.findViewById<View>(IdRes2.design_bottom_sheet)
            if (sheet != null) {
                val screenHeight = resources.displayMetrics.heightPixels
                // The sheet and its peek height are both 90% of the screen, e.g. 1800 px on a 2000
                // px screen, so it opens fully expanded.
                val ninetyPercentY = (0.9 * screenHeight).toInt()
                sheet.setHeight(ninetyPercentY)
                dialogBehavior = BottomSheetBehavior.from(sheet).apply {
                    peekHeight = ninetyPercentY
                }
            }

            setupRecyclerView()
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes2.fragment_editor_stickers, container, false)
    }

    override fun onDestroyView() {
        // Both listeners are removed here so they do not outlive the view they pad.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        stickerChangeHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        // The insets listener sits on the activity's decor view, replacing any listener there
        // until onDestroyView clears it.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(insetsListener)
        observeViewModel()
    }
}
