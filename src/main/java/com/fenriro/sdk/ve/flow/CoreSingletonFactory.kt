/*
 * Returns a new DetectingHardwareClassProvider as the HardwareClassProvider on every invoke; the
 * scope and parameters are never read.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.fenriro.sdk.core.DetectingHardwareClassProvider as CoreServiceImpl
import com.fenriro.sdk.core.HardwareClassProvider as CoreService

object CoreSingletonFactory : (Scope, ParametersHolder) -> CoreService {
    override fun invoke(scope: Scope, params: ParametersHolder) = CoreServiceImpl()
}
