/*
 * Shows a bottom sheet for adding an interactive element to the edited video. The view model comes
 * from the hosting activity's store, so a picked interaction is posted to the same EditorViewModel
 * the editor uses. onViewCreated binds the views and shows or hides the grid and the link row from
 * editorConfig. When the dialog is shown, the sheet is sized to the sum of its visible parts.
 * Every closing path tells the editor fragment that insets changed before the sheet is dismissed.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.findEditorFragment
import com.fenriro.sdk.veui.ui.HalfOffsetDecoration
import com.fenriro.sdk.veui.ui.Offset
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel
import unnamed.R.dimen as DimenRes2
import unnamed.R.id as IdRes2
import unnamed.R.layout as LayoutRes2

class EditorInteractionsDialog : BottomSheetDialogFragment() {
    // View model shared with the hosting activity
    private val viewModel: EditorViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The activity acts as both the store owner and the default-args owner, so this sheet
        // shares one EditorViewModel instance with other activity-scoped screens.
        val ownerProducer = { ViewModelOwner.from(requireActivity(), requireActivity()) }
        getKoin().getViewModel(null, null, ownerProducer, EditorViewModel::class, null)
    }

    private val contentSpacing: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenRes2.interactionsContentSpacing)
    }

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private val gridSpacing: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenRes2.interactionsGridSpacing)
    }

    private val gridPadding: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenRes2.interactionsGridPadding)
    }

    /**
     * Computed on every read as half the screen width left after two spacings and two paddings.
     * For example, a width of 1080 with spacing 16 and padding 24 gives (1080 - 32 - 48) / 2 = 500
     * px per cell.
     */
    private val gridWidth: Int
        get() {
            val dm = resources.displayMetrics
            return (dm.widthPixels - 2 * gridSpacing - 2 * gridPadding) / 2
        }

    private val interactionsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // The order of these checks fixes the grid order: poll, interest, quiz, question. Disabled
        // types are left out, so the list may be empty.
        val interactions = mutableListOf<InteractionType>()
        if (viewModel.editorConfig.supportsInteractionPoll) interactions.add(InteractionType.POLL)
        if (viewModel.editorConfig.supportsInteractionInterest) interactions.add(InteractionType.INTEREST)
        if (viewModel.editorConfig.supportsInteractionQuiz) interactions.add(InteractionType.QUIZ)
        if (viewModel.editorConfig.supportsInteractionQuestion) interactions.add(InteractionType.QUESTION)

        // When an item is picked, the interaction is posted to the view model and then the sheet
        // closes.
        InteractionsAdapter(gridWidth, interactions) {
            viewModel.sendInteraction(it)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes2.fragment_editor_interactions, container, false)
    }

    /**
     * Cancelling by back press or an outside tap does not go through closeSheet, so the editor is
     * told about the inset change here as well.
     */
    override fun onCancel(dialog: DialogInterface) {
        val editorFragment = (requireActivity() as? VideoCreationActivity).findEditorFragment()
        editorFragment?.onInsetsChanged()
        super.onCancel(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sheetDialog = dialog

        // When no dialog exists, the views are neither bound nor sized.
        if (sheetDialog != null) {
            bindViews()

            // The measuredHeight values are read only once the dialog is shown and its views have
            // been laid out, not during onViewCreated.
            sheetDialog.setOnShowListener { di ->
                val bottomSheetInternal = sheetDialog.findViewById<View>(IdRes2.design_bottom_sheet)
                bottomSheetInternal?.let {
                    val height = computeSheetHeight()
                    it.setHeight(height)
                    bottomSheetBehavior = BottomSheetBehavior.from(it).apply {
                        peekHeight = height
                    }
                }

            }
        }
    }

    /**
     * Adds the title and description heights to fixed paddings, then adds the grid and the link
     * row only under the same conditions bindViews uses to show them, so hidden parts add no
     * height. Each visible part adds contentSpacing, and the link row also adds
     * interactionsLinkSpacing.
     */
    private fun computeSheetHeight(): Int {
        var h = 0

        h += requireView().findViewById<TextView>(IdRes2.editorInteractionsTitleView).measuredHeight
        h += requireView().findViewById<TextView>(IdRes2.editorInteractionsDescriptionView).measuredHeight
        h += resources.getDimensionPixelSize(DimenRes2.interactionsSheetTopPadding)
        h += resources.getDimensionPixelSize(DimenRes2.interactionsTitleSpacing)
        h += resources.getDimensionPixelSize(DimenRes2.interactionsSheetBottomPadding)

        if (viewModel.editorConfig.hasPlayableFlag) {
            h += requireView().findViewById<RecyclerView>(IdRes2.editorInteractionsRecyclerView).measuredHeight
            h += contentSpacing
        }

        if (viewModel.editorConfig.supportsInteractionLinkOnVideo) {
            h += requireView().findViewById<FrameLayout>(IdRes2.editorLinkOnVideoContainerView).measuredHeight
            h += contentSpacing
            h += resources.getDimensionPixelSize(DimenRes2.interactionsLinkSpacing)
        }
        return h
    }

    private fun bindViews() {
        val btnClose = requireView().findViewById<ImageView>(IdRes2.editorInteractionsCloseView)
        btnClose.setOnClickListener {
            closeSheet()
        }

        val playableInteractions = requireView().findViewById<RecyclerView>(IdRes2.editorInteractionsRecyclerView)
        playableInteractions.visibility =
            if (viewModel.editorConfig.hasPlayableFlag) View.VISIBLE else View.GONE
        // The decoration, layout manager and adapter are attached only when the grid is visible,
        // so the lazy adapter and its interaction list are built only in that case.
        if (playableInteractions.visibility == View.VISIBLE) {
            val decorationSize = gridSpacing
            val recyclerViewDecoration =
                HalfOffsetDecoration(Offset(decorationSize, decorationSize, decorationSize, decorationSize))
            playableInteractions.addItemDecoration(recyclerViewDecoration)
            // Two columns, which matches gridWidth dividing the free width by two.
            playableInteractions.layoutManager = GridLayoutManager(playableInteractions.context, 2)
            playableInteractions.adapter = interactionsAdapter
        }

        val divider = requireView().findViewById<View>(IdRes2.editorLineView)
        divider.visibility =
            if (viewModel.editorConfig.supportsInteractionLinkOnVideo) View.VISIBLE else View.GONE

        val videoLink = requireView().findViewById<FrameLayout>(IdRes2.editorLinkOnVideoContainerView)
        videoLink.visibility =
            if (viewModel.editorConfig.supportsInteractionLinkOnVideo) View.VISIBLE else View.GONE
        if (videoLink.visibility == View.VISIBLE) {
            videoLink.setOnClickListener {
                // Tapping the link opens the link-on-video provider through the view model before
                // the sheet closes.
                viewModel.openLinkOnVideo()
                closeSheet()
            }
        }
    }

    private fun closeSheet() {
        val editorFragment = (requireActivity() as? VideoCreationActivity).findEditorFragment()
        editorFragment?.onInsetsChanged()
        dismiss()
    }

    companion object {
        fun newInstance(): EditorInteractionsDialog {
            return EditorInteractionsDialog()
        }
    }
}
