/*
 * Builds the camera's settings store (CameraSettingsStore: facing, draft dialog switch), passing it
 * the Context resolved from the scope by type.
 */
package com.fenriro.sdk.ve.flow

import unnamed.CameraSettingsStore as ConfigStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppContextDef : Function2<Scope, ParametersHolder, ConfigStore> {
    override fun invoke(scope: Scope, params: ParametersHolder) = ConfigStore(
        context = scope.get()
    )
}
