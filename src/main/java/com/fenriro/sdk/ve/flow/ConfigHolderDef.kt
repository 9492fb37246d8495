/*
 * Builds the TextOnMaskViewModel from the camera config and the camera AR effect handler in the
 * scope, so both must be bound.
 */
package com.fenriro.sdk.ve.flow

import unnamed.TextOnMaskViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfigHolderDef : Function2<Scope, ParametersHolder, TextOnMaskViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = TextOnMaskViewModel(
        cameraConfig = scope.get(),
        arEffectHandler = scope.get()
    )
}
