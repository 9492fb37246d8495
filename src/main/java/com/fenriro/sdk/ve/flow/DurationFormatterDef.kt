/*
 * Supplies a TimeFormatter as the DurationFormatter; it formats without the Android context, so
 * neither the scope nor the parameters are read.
 */
package com.fenriro.sdk.ve.flow

import unnamed.DurationFormatter2 as DurationFormatter
import unnamed.TimeFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DurationFormatterDef : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, params: ParametersHolder) = TimeFormatter()
}
