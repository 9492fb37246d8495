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
            exportStorage = scope.get(),
            itemRepository = scope.get(),
            nameHelper = scope.get(),
            audioTrack = scope.get(),
            frameSizeProvider = scope.get(),
            fileCacheManager = scope.get(),
            context = scope.androidContext()
        )
    }
}
