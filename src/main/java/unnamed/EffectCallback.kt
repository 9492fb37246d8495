/*
 * Interface that receives a dialog navigator, an effect class, an optional effect and the timeline
 * videos, plus an applicability check.
 */
package unnamed

import com.fenriro.sdk.veui.ui.DialogNavigator
import kotlin.reflect.KClass

interface EffectCallback {

    fun accept(
        navController: DialogNavigator,
        effectClass: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videos: VideoList
    )

    fun isApplicable(): Boolean
}
