/*
 * Builds a ConfigHolder from the camera config and config store in the scope, so both must be
 * bound.
 */
package com.fenriro.sdk.ve.flow

import unnamed.ConfigHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfigHolderDef : Function2<Scope, ParametersHolder, ConfigHolder> {
    override fun invoke(scope: Scope, params: ParametersHolder) = ConfigHolder(
        cameraConfig = scope.get(),
        configStore = scope.get()
    )
}
