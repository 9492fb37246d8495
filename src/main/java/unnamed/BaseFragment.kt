/*
 * Base of the editor's full-screen fragments. It is a WindowInsetsFragment: subclasses give the
 * layout (layoutResId) and may name the views that take the window insets (none by default). It
 * adds the hooks the editor screen overrides: the views that animate in and out with the screen,
 * and closing any open panel.
 */
package unnamed

import android.view.View

abstract class BaseFragment : WindowInsetsFragment() {

    override val insetsView: Sequence<View>
        get() = emptySequence()

    open fun getAnimatedViews(): Sequence<View> = emptySequence()

    open fun resetPanels() {}
}
