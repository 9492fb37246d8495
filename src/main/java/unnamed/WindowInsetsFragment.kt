/*
 * Fragment base that inflates layoutResId and, once its view exists, sends every window insets
 * callback first to insetsHandler and then to insetsView. Subclasses supply the layout and the
 * view holder.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

abstract class WindowInsetsFragment : Fragment() {

    abstract val layoutResId: Int

    protected abstract val insetsView: Sequence<View>

    /**
     * Callback that receives the window insets applied to the view; does nothing by default.
     */
    protected open val insetsHandler: (WindowInsets) -> Unit = {}

    /** Callbacks and lifecycle methods **/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves attaching the view to the fragment system; attaching it here as
        // well would give the view a parent twice.
        return inflater.inflate(layoutResId, container, false)
    }

    /**
     * Subclasses that override this must call super, or the insets listener is never installed and
     * neither insetsHandler nor insetsView receives insets.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setInsetsListener {
            insetsHandler.invoke(it)
            insetsView.applyInsets(it)
        }
    }

    open fun onInsetsChanged() {}
}
