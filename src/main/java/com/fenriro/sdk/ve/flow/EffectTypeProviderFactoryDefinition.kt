/*
 * Provides the EditorToolProvider as an EffectTypeProvider that keeps the scope itself, so its
 * config lookups happen on each provideTools call instead of here.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.EditorToolProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EffectTypeProviderFactoryDefinition : Lambda<EditorToolProvider>(2),
    Function2<Scope, ParametersHolder, EditorToolProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorToolProvider {
        return EffectTypeProvider(scope)
    }
}
