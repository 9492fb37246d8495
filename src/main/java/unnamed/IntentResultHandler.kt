/*
 * Launches an Intent from a Fragment and passes the TrackData result to a caller-supplied block.
 * attachHost must run first so the launcher is registered on the fragment; dispatchIntent then
 * stores the block and launches. prepareState asks the host to show UI through a fixed action
 * intent.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

class IntentResultHandler : HostedComponent<TrackData, Fragment> {
    private var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * This lambda is registered once and forwards to whichever callback is current, so each
     * dispatch can swap the callback without registering again.
     */
    private val resultListener: (TrackData) -> Unit = { resultCallback(it) }
    private var resultCallback: (TrackData) -> Unit = NoOpResultCallback

    override fun attachHost(hostComponent: WeakReference<Fragment>) {
        // If the fragment has already been collected, launcher stays null and later dispatches do
        // nothing.
        launcher = hostComponent.get()?.registerForActivityResult(
            TrackDataResultContract()
        ) { it?.let(resultListener) }
    }

    override fun dispatchIntent(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        resultCallback = block
        launcher?.launch(intent)
    }

    private object NoOpResultCallback : (TrackData) -> Unit {
        override fun invoke(result: TrackData) {

        }
    }

    override fun prepareState(
        context: Context,
        extras: Bundle
    ): HostedComponent.UiState<TrackData> {
        return HostedComponent.UiState.RequestUi(
            intent = Intent("com.example.app.ShowSoundScreen")
        )
    }
}
