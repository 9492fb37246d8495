/*
 * A bottom sheet for one draft that shows the draft's name and a small preview, with a back action
 * and a remove action. The draft is passed in the arguments bundle by newInstance and read lazily.
 * It is bound once the layout exists, in onViewCreated. Removal goes to a view model shared with
 * the parent fragment, and then the sheet dismisses itself, so the sheet must be shown as a child
 * of a fragment.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

internal class DraftOptionsSheet : BottomSheetDialogFragment() {

    // Shared with the parent fragment
    private val viewModel: DraftsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The view model is resolved through a holder built from the parent fragment, and
        // requireParentFragment throws if this sheet has no parent fragment.
        this.requireParentFragment().getViewModel(
            null,
            DraftsViewModel::class,
            null,
        )
    }

    private val draft: Draft by lazy(LazyThreadSafetyMode.NONE) {
        // A missing entry throws IllegalArgumentException, and a Parcelable of another type fails
        // the cast below with ClassCastException.
        val parcelable: Parcelable = this.requireArguments().getParcelable(EXTRA_DRAFT)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
        parcelable as Draft
    }

    /**
     * This is resolved from the root scope with this fragment as its parameter.
     */
    private val draftStore: ImageLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        this.getKoin()
            .get(ImageLoader::class, null) { parametersOf(this) }
    }

    /**
     * This expects the fragment's view to exist, because the !! calls throw otherwise, so it must
     * be called only from onViewCreated or later.
     */
    private fun bindDraft(draft: Draft) {
        (this@DraftOptionsSheet.view
            ?.findViewById<View>(R.id.draftTitle) as AppCompatTextView)
            .text = draft.name

        draftStore.loadImage(
            view = this.view!!.findViewById<ImageView>(R.id.draftOptionsPreview),
            uri = draft.preview,
            placeholderResId = R.drawable.draft_thumb_placeholder,
        )

        this.view!!
            .findViewById<View>(R.id.draftOptionsBackButton)
            .setOnDebouncedClicked { this@DraftOptionsSheet.dismiss() }

        this.view!!
            .findViewById<View>(R.id.draftOptionsRemoveButton)
            .setOnDebouncedClicked {
                // The request goes to the shared view model before dismissing, so the parent
                // receives it even though the sheet closes.
                this.viewModel.requestRemoval(draft)
                this@DraftOptionsSheet.dismiss()
            }
    }

    /**********************************************************************************************
     *
     * Android callbacks
     *
     **********************************************************************************************/

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_draft_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding waits for this callback because findViewById needs the inflated layout.
        this.bindDraft(draft = this.draft)
    }

    companion object {

        private const val EXTRA_DRAFT = "EXTRA_DRAFT"

        /**
         * Creating the sheet without this factory leaves the arguments unset, and reading the
         * draft then throws in requireArguments.
         */
        fun newInstance(draft: Draft): DraftOptionsSheet = DraftOptionsSheet().apply {
            arguments = bundleOf(
                EXTRA_DRAFT to draft,
            )
        }

    }

}
