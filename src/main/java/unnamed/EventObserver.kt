/*
 * Handles consumable events for CameraFragment. The first unconsumed value detaches the
 * navigate-back observers, informs the view model and then triggers the activity's back press.
 */
package unnamed

import androidx.lifecycle.Observer

internal class EventObserver<T : Any>(private val fragment: CameraFragment) : Observer<ConsumableValue<T>> {

    override fun onChanged(value: ConsumableValue<T>?) {
        handleEvent(value)
    }

    fun handleEvent(event: ConsumableValue<T>?) {
        event?.consume()?.let {
            fragment.viewModel.getFinishEventLiveData().removeObservers(fragment.viewLifecycleOwner)
            fragment.viewModel.finishRecording()
            fragment.activity?.onBackPressed()
        }
    }
}
