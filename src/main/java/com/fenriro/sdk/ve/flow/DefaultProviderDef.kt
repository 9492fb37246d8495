/*
 * Supplies a new MusicEditorLauncher whenever a TrimCallback is requested, so the launcher serves
 * as the trim callback.
 */
package com.fenriro.sdk.ve.flow

import unnamed.MusicEditorLauncher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.TrimCallback

internal object DefaultProviderDef : Function2<Scope, ParametersHolder, TrimCallback> {
    override fun invoke(scope: Scope, params: ParametersHolder) = MusicEditorLauncher()
}
