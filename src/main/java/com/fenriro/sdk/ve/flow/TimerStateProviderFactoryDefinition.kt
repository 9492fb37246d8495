/*
 * Supplies a TimerStateProvider as a new EmptyItemProvider, built without reading anything from
 * the scope or the passed parameters.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.EmptyItemProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.TimerStateProvider

internal object TimerStateProviderFactoryDefinition : Lambda<TimerStateProvider>(2),
    Function2<Scope, ParametersHolder, TimerStateProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimerStateProvider = EmptyItemProvider()
}
