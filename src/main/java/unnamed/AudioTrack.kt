/*
 * Holds the music track selected on the camera screen and publishes it.
 */
package unnamed

import androidx.lifecycle.LiveData

interface AudioTrack {
    val trackLiveData: LiveData<TrackData>
    fun setTrack(track: TrackData?)
    fun setActiveTrack(track: TrackData?)
}
