/*
 * Bottom sheet holding two lists: shapes in the primary list and, in the secondary list, the
 * actions of whichever shape is selected. Both lists are filled from one observed settings stream
 * of a view model whose owner comes from the host activity. Clicks are only sent back to that view
 * model, so the lists change only when the stream emits again.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.get

class PipSettingsFragment : BottomSheetDialogFragment() {

    /**
     * Both source and target of the owner are the host activity rather than this fragment.
     */
    private val cameraViewModel by viewModel<CameraViewModel>(owner = {
        ViewModelHolder.create(
                storeOwner = requireActivity(),
                owner = requireActivity()
        )
    })

    /**
     * Adapters are created with the fragment and only attached to the recyclers once the view
     * exists, in onViewCreated.
     */
    private val primaryAdapter = ShapeAdapter(this::onShapeSelected)
    private val secondaryAdapter = ActionAdapter(get(), this::onActionSelected)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pip_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclers()
        initObservers()
    }

    private fun initObservers() {
        cameraViewModel.getSettingsItemsLiveData()
                .observe(viewLifecycleOwner) { items ->
                    // Actions of the currently selected item, if any
                    val selectedAction = items.firstOrNull { it.isSelected }?.item
                            ?.getActions()
                            ?.toList()

                    // When no item is selected, or the selected one has no actions, the action
                    // list is cleared.
                    val submitList = selectedAction ?: emptyList()

                    secondaryAdapter.submitList(submitList)
                    primaryAdapter.submitList(items.toList())
                }
    }

    private fun initRecyclers() {
        requireView().findViewById<RecyclerView>(R.id.secondaryRecyclerView).adapter = secondaryAdapter
        // Item animations are turned off, so resubmitting both lists on every emission doesn't
        // animate changes.
        requireView().findViewById<RecyclerView>(R.id.secondaryRecyclerView).itemAnimator = null

        requireView().findViewById<RecyclerView>(R.id.primaryRecyclerView).adapter = primaryAdapter
        requireView().findViewById<RecyclerView>(R.id.primaryRecyclerView).itemAnimator = null
    }

    private fun onShapeSelected(shapeItem: ShapeBuilder) {
        // No adapter is touched here; the lists refresh only through the observer in
        // initObservers.
        cameraViewModel.selectSettingsItem(shapeItem)
    }

    private fun onActionSelected(actionItem: ActionHandler) {
        cameraViewModel.updateSettingsItem(actionItem)
    }

    companion object {
        fun create() = PipSettingsFragment()
    }
}
