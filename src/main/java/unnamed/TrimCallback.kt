/*
 * Declares how a finished trim is reported: a result code, a weakly held activity, the trimmed
 * videos and clip data, plus a visibility query.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

interface TrimCallback {

    fun onTrimFinished(
        code: Int,
        activity: WeakReference<AppCompatActivity>,
        trimmedVideos: VideoList,
        clipsData: List<TrackData>
    )

    fun isShowing(): Boolean
}
