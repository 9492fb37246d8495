/*
 * Interface that receives a dialog navigator, an effect class, an optional effect and the timeline
 * videos, plus an applicability check.
 */
package unnamed

import com.fenriro.sdk.veui.ui.DialogNavigator

interface EffectCallback {

    fun accept(
        navController: DialogNavigator,
        effectClass: EffectClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videos: TimelineVideos
    )

    fun isApplicable(): Boolean
}
