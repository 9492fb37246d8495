/*
 * Supplies a DurationFormatter2 by returning a new SimpleDurationFormatter on each call; neither
 * the scope nor the parameters are consulted.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.DurationFormatter2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.DurationFormatter as SimpleDurationFormatter

internal object DefaultInstanceSingleDefinition : Lambda<DurationFormatter2>(2),
    Function2<Scope, ParametersHolder, DurationFormatter2> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter2 = SimpleDurationFormatter()
}
