/*
 * The app's drafts screen, asked for under "draftsContentProvider": it opens the SDK's
 * DraftsFragment over the host activity, which gets the chosen draft as the fragment's
 * ResultCallback3.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.veui.ui.DialogNavigator
import java.lang.ref.WeakReference

class DraftComponent : HostedComponent<Draft?, FragmentActivity> {

    override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<Draft?> =
        HostedComponent.UiState.RequestUi(Intent().putExtras(extras))

    override fun dispatchIntent(hostComponent: WeakReference<FragmentActivity>, intent: Intent, onReady: (Draft?) -> Unit) {
        (hostComponent.get() as? DialogNavigator)?.showFragment(DraftsFragment.create(), "DraftsFragment")
    }
}
