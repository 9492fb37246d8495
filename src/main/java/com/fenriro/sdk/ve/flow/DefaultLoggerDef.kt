/*
 * Supplies a new LoggerImpl as the Logger on each invocation, ignoring both the scope and the
 * parameters.
 */
package com.fenriro.sdk.ve.flow

import unnamed.Logger
import unnamed.LoggerImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultLoggerDef : Function2<Scope, ParametersHolder, Logger> {
    override fun invoke(scope: Scope, params: ParametersHolder): Logger {
        return LoggerImpl()
    }
}
