/*
 * Responds to a finished trim by opening the music editor fragment in the activity, provided the
 * activity is still alive.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

class MusicEditorLauncher: TrimCallback {

    override fun onTrimFinished(
        requestCode: Int,
        activityRef: WeakReference<AppCompatActivity>,
        videoList: VideoList,
        trackDataList: List<TrackData>
    ) {
        // Nothing happens if the activity has been collected or videoList is null. Otherwise the
        // fragment replaces the current one, tagged and passed the request code with secure set.
        activityRef.get()?.let { activity ->
            if (videoList != null) {
                activity.supportFragmentManager.replaceFragment(
                    MusicEditorFragment.newInstance(videoList, trackDataList),
                    "MusicEditorFragment",
                    requestCode,
                    addToBackStack = true)
            }
        }
    }

    /**
     * Always reports true, whatever the state.
     */
    override fun isShowing(): Boolean = true
}
