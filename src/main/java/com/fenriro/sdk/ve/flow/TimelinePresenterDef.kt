/*
 * Builds the VideoMaker as a StoryVideoMaker, resolving its storage, config and frame size
 * provider from the scope by type.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.StoryVideoMaker
import unnamed.VideoMaker

internal object TimelinePresenterDef : Function2<Scope, ParametersHolder, VideoMaker> {
    override fun invoke(scope: Scope, params: ParametersHolder) = StoryVideoMaker(
        storage = scope.get(),
        config = scope.get(),
        frameSizeProvider = scope.get()
    )
}
