/*
 * Builds the MediaStorage as a MediaStorageManager whose collaborators all come from the scope by
 * type. The one exception is the context, which is taken through androidContext(). Every one of
 * these bindings must exist before the storage is first requested.
 */
package com.fenriro.sdk.ve.flow

import unnamed.MediaStorage
import unnamed.MediaStorageManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object ExportPipelineDef : Function2<Scope, ParametersHolder, MediaStorage> {
    override fun invoke(scope: Scope, params: ParametersHolder): MediaStorage {
        return MediaStorageManager(
            lastSessionProvider = scope.get<unnamed.ExportStorage>(),
            draftManager = scope.get(),
            mediaFileNameHelper = scope.get(),
            audioTrackHolder = scope.get(),
            mediaSizeResolver = scope.get(),
            cacheManager = scope.get(),
            context = scope.androidContext()
        )
    }
}
