/*
 * Supplies a new TimeFormatter as a DurationFormatter on each call; it needs no context.
 */
package com.fenriro.sdk.ve.flow

import unnamed.DurationFormatter2 as DurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.TimeFormatter

internal object DefaultFormatterDef : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, params: ParametersHolder): DurationFormatter {
        return TimeFormatter()
    }
}
