/*
 * Returns a new CoreServiceImpl on every invoke; the scope and parameters are never read.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.CoreServiceImpl
import unnamed.CoreService

object CoreSingletonFactory : (Scope, ParametersHolder) -> CoreService {
    override fun invoke(scope: Scope, params: ParametersHolder) = CoreServiceImpl()
}
