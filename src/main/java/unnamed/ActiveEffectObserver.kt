/*
 * A property delegate that sets the view model's pip duration after each assignment of the active
 * track data.
 */
package unnamed

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ActiveEffectObserver(initialValue: TrackData?, private val viewModel: CameraViewModel) :
    ObservableProperty<TrackData?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: TrackData?, newValue: TrackData?) {
        viewModel.setPipDuration(
            if (newValue == null)
                0L
            else {
                val durationExtractor = DurationExtractor(false)
                durationExtractor.getDurationMs(newValue.uri.path.toString())
            }
        )
    }
}
