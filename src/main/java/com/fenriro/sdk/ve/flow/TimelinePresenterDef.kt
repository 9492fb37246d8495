/*
 * Builds the VideoMaker as a StoriesMaker, resolving its storage, config and frame size
 * provider from the scope by type.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.StoriesMaker
import unnamed.VideoMaker

internal object TimelinePresenterDef : Function2<Scope, ParametersHolder, VideoMaker> {
    override fun invoke(scope: Scope, params: ParametersHolder) = StoriesMaker(
        sessionHelper = scope.get(),
        editorConfig = scope.get(),
        mediaSizeResolver = scope.get()
    )
}
