/*
 * Supplies ToolsListProvider as the ActionsProvider and hands it the scope itself, so it can
 * resolve dependencies when actions are requested.
 */
package com.fenriro.sdk.ve.flow

import unnamed.ActionsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ToolsProviderDef : Function2<Scope, ParametersHolder, ActionsProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder) = ToolsListProvider(scope)
}
