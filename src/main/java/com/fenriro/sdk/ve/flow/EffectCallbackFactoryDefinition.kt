/*
 * Resolves the SessionController from the scope and returns its session property as the
 * EffectCallback, so the callback is whatever session the controller exposes at that moment.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.EffectCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.SessionController

internal object EffectCallbackFactoryDefinition : Lambda<EffectCallback>(2),
    Function2<Scope, ParametersHolder, EffectCallback> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EffectCallback = scope.get<SessionController>().session
}
