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
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class DraftsFragment : WindowInsetsFragment() {
    /**
     * Koin receives this fragment as the parameter for building the store, which the adapter then
     * uses.
     */
    private val draftsStore: ImageLoader by inject { parametersOf(this) }

    private val dialogManager: AlertDialogHost by inject()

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
        get() = sequenceOf(requireView().findViewById<View>(R.id.draftsTitleView))
    var host: ResultCallback3? = null
        private set

    private fun setupRecyclerView() {
        requireView().findViewById<View>(R.id.draftsBackView).setOnDebouncedClicked {
            activity?.onBackPressed()
        }
        val rv = requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        val c = rv.context
        // The column count comes from the theme attribute draftsSpanCount rather than a fixed
        // number.
        val columnCount = c.resolveColumnCount(R.attr.draftsSpanCount)
        rv.layoutManager = GridLayoutManager(c, columnCount)
        rv.adapter = adapter
    }

    private fun observeViewModel() {
        draftsViewModel.drafts.nonNull().observe(viewLifecycleOwner) { presentation ->
            adapter.submitList(presentation)
            // An empty list shows the empty description and hides the grid; a non-empty list does
            // the reverse.
            requireView().findViewById<View>(R.id.draftsEmptyDescriptionView).isVisible =
                presentation.isEmpty()
            requireView().findViewById<View>(R.id.draftsRecyclerView).isGone =
                presentation.isEmpty()
        }

        draftsViewModel.intents.nonNull().observe(viewLifecycleOwner, Observer { event ->
            event?.consume()?.let { intent ->
                when (intent) {
                    is DraftsViewModel.DraftIntent.RemoveIntent -> showRemoveDialog(intent.draft)
                    is DraftsViewModel.DraftIntent.CurrentChanged -> host?.onResult(intent.draft)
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
        dialogManager.showAlertDialog(
            childFragmentManager,
            AlertDialogType.REMOVE,
            doOnNegative = { Log.d("DraftsFragment", "Cancel draft removal: $presentation") },
            doOnPositive = {
                Log.d("DraftsFragment", "Remove draft: $presentation")
                draftsViewModel.removeDraft(presentation)
            }
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements ResultCallback3 takes priority over the hosting
        // context.
        host = when {
            parentFragment is ResultCallback3 -> parentFragment as ResultCallback3
            this.context is ResultCallback3 -> this.context as ResultCallback3
            else -> {
                // Logs a different message for a missing context than for a context without the
                // callback; in both cases host stays null.
                if (this.context == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(
                        javaClass.simpleName,
                        "Can not get ${ResultCallback3::class.java.simpleName} callback"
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

    override fun onDestroyView() {
        view?.findViewById<RecyclerView>(R.id.draftsRecyclerView)?.adapter = null
        super.onDestroyView()
    }

    companion object Factory {
        fun create() = DraftsFragment()
    }
}
