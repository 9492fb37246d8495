/*
 * Builds a ConfigStore, passing it the appContext argument resolved from the scope by type.
 */
package com.fenriro.sdk.ve.flow

import unnamed.ConfigStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppContextDef : Function2<Scope, ParametersHolder, ConfigStore> {
    override fun invoke(scope: Scope, params: ParametersHolder) = ConfigStore(
        appContext = scope.get()
    )
}
