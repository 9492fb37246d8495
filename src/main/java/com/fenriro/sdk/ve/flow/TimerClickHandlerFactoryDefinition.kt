/*
 * Builds a TimerClickHandler as a TimerStateCycler wrapped around the TimerStateProvider resolved
 * from the same scope, so that provider must be resolvable whenever this runs.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.TimerClickHandler
import unnamed.TimerStateCycler
import unnamed.TimerStateProvider

internal object TimerClickHandlerFactoryDefinition : Lambda<TimerClickHandler>(2),
    Function2<Scope, ParametersHolder, TimerClickHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimerClickHandler =
        TimerStateCycler(scope.get<TimerStateProvider>())
}
