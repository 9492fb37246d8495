/*
 * Shows the user's drafts in a grid and turns clicks into view-model calls. A draft click calls
 * setCurrentDraft, and the view model's intents stream then either opens a removal confirmation or
 * sends the draft to host. host is resolved in onAttach and cleared in onDetach, so results reach
 * it only while the fragment is attached. onViewCreated sets up the recycler before it subscribes,
 * so the first list arrives in an adapter that is already installed.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.fragment_drafts.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class DraftsFragment : BaseFragment() {
    /**
     * Koin receives this fragment as the parameter for building the store, which the adapter then
     * uses.
     */
    private val draftsStore: DraftsStore by inject { parametersOf(this) }

    private val dialogManager: AlertDialogManager by inject()

    private val draftsViewModel: DraftsViewModel by viewModel()
    /**
     * Built on first access in setupRecyclerView; it is touched only from view setup and LiveData
     * observers, so no locking is used.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        DraftListAdapter(
            draftsStore,
            ::onDraftClicked,
            ::onDraftOptionsClicked
        )
    }

    override val layoutResId: Int
        get() = R.layout.fragment_drafts
    override val insetsView: Sequence<View>
        get() = sequenceOf(draftsTitleView)
    var host: ResultCallback? = null
        private set

    private fun setupRecyclerView() {
        draftsBackView.click {
            activity?.onBackPressed()
        }
        val rv = draftsRecyclerView
        val c = rv.context
        // The column count comes from the theme attribute draftsSpanCount rather than a fixed
        // number.
        val columnCount = resolveColumnCount(c, R.attr.draftsSpanCount)
        rv.layoutManager = GridLayoutManager(c, columnCount)
        rv.adapter = adapter
    }

    private fun observeViewModel() {
        draftsViewModel.drafts.nonNull().observe(viewLifecycleOwner) { presentation ->
            adapter.submitList(presentation)
            // An empty list shows the empty description and hides the grid; a non-empty list does
            // the reverse.
            draftsEmptyDescriptionView.isVisible =
                presentation.isEmpty()
            draftsRecyclerView.isGone =
                presentation.isEmpty()
        }

        draftsViewModel.intents.nonNull().observe(viewLifecycleOwner, Observer { event ->
            event?.consume()?.let { intent ->
                when (intent) {
                    is DraftsViewModel.DraftIntent.RemoveIntent -> showRemoveDialog(intent.draft)
                    is DraftsViewModel.DraftIntent.CurrentChangedIntent -> host?.onResult(intent.draft)
                }
            }
        })
    }

    private fun onDraftClicked(presentation: Draft) {
        Log.d("DraftsFragment", "Draft clicked: $presentation")
        draftsViewModel.setCurrentDraft(presentation)
    }

    private fun onDraftOptionsClicked(presentation: Draft) {
        Log.d("DraftsFragment", "Draft options clicked: $presentation")
        // The back-stack entry lets Back close the options sheet before it leaves this screen.
        childFragmentManager.commit {
            add(DraftOptionsSheet.newInstance(presentation), "DraftsOptionDialog")
            addToBackStack("DraftsOptionDialog")
        }
    }

    private fun showRemoveDialog(presentation: Draft) {
        // The draft is removed only on confirm; cancelling just logs.
        dialogManager.show(
            childFragmentManager,
            AlertDialogType.REMOVE,
            onCancel = { Log.d("DraftsFragment", "Cancel draft removal: $presentation") },
            onConfirm = {
                Log.d("DraftsFragment", "Remove draft: $presentation")
                draftsViewModel.removeDraft(presentation)
            }
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements ResultCallback takes priority over the hosting
        // context.
        host = when {
            parentFragment is ResultCallback -> parentFragment as ResultCallback
            this.context is ResultCallback -> this.context as ResultCallback
            else -> {
                // Logs a different message for a missing context than for a context without the
                // callback; in both cases host stays null.
                if (this.context == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        javaClass.simpleName,
                        "Can not get ${ResultCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModel()
    }

    companion object Factory {
        fun create() = DraftsFragment()
    }
}
