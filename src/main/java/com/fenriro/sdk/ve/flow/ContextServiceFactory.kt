/*
 * Wraps the Context resolved from the scope in a new AlertDialogPresenter (the AlertDialogHost) on
 * each invoke, ignoring the parameters.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.AlertDialogHost as ContextService
import unnamed.AlertDialogPresenter as ContextServiceImpl

object ContextServiceFactory : (Scope, ParametersHolder) -> ContextService {
  override fun invoke(scope: Scope, params: ParametersHolder): ContextService {
    return ContextServiceImpl(scope.get<Context>())
  }
}
