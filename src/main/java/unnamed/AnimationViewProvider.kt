/*
 * Gives the view that shows an animation, built for the given context.
 */
package unnamed

import android.content.Context
import android.view.View

interface AnimationViewProvider {
    fun getAnimationView(context: Context): View
}
