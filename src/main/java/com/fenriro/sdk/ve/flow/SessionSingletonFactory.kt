/*
 * Returns a new SessionServiceImpl on every invoke; neither the scope nor the parameters are read.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.SessionServiceImpl
import unnamed.SessionService

object SessionSingletonFactory : (Scope, ParametersHolder) -> SessionService {
    override fun invoke(scope: Scope, params: ParametersHolder) = SessionServiceImpl()
}
