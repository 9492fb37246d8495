/*
 * Supplies an AnimationPlayer by creating a new LottieAnimationPlayer each time it is invoked,
 * with nothing read from the scope.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.AnimationPlayer
import unnamed.LottieAnimationPlayer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AnimationPlayerFactoryDefinition : Lambda<AnimationPlayer>(2),
    Function2<Scope, ParametersHolder, AnimationPlayer> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AnimationPlayer = LottieAnimationPlayer()
}
