/*
 * Supplies a DurationFormatterImpl built with the Android context taken from the scope; the
 * parameters are ignored.
 */
package com.fenriro.sdk.ve.flow

import unnamed.DurationFormatter
import unnamed.DurationFormatterImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object DurationFormatterDef : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, params: ParametersHolder) = DurationFormatterImpl(scope.androidContext())
}
