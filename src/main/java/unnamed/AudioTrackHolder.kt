/*
 * Holds the music track chosen on the camera screen and publishes it; choosing a track and
 * activating a restored one both replace the published value (null clears it).
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AudioTrackHolder : AudioTrack {
    private val track = MutableLiveData<TrackData>()

    override val trackLiveData: LiveData<TrackData> = track

    override fun setTrack(track: TrackData?) {
        this.track.postValue(track)
    }

    override fun setActiveTrack(track: TrackData?) {
        this.track.postValue(track)
    }
}
