/*
 * Supplies a NameProvider as a new StringListSource, created without reading any dependency from
 * the scope or the parameters.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.NameProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.StringListSource

internal object NameProviderSingleDefinition : Lambda<NameProvider>(2),
    Function2<Scope, ParametersHolder, NameProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NameProvider =
        StringListSource()
}
