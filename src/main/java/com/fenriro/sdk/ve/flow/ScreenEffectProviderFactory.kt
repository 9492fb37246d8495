/*
 * Supplies a fixed list of four screen effects, rebuilt on each call from the scope's Android
 * context. The two sized effects get a radius widened by the given pixel offset.
 */
package com.fenriro.sdk.ve.flow

import android.util.Size
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.ScreenEffect
import unnamed.ScreenEffectProvider

object ScreenEffectProviderFactory : (Scope, ParametersHolder) -> ScreenEffectProvider {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        ScreenEffectListProvider(scope)

    class ScreenEffectListProvider(private val scope: Scope) : ScreenEffectProvider {
        override fun loadThumbnails(offsetPx: Int, screenSize: Size): List<ScreenEffect> {
            val context = scope.androidContext()
            // Each radius is the offset plus a dimension resource in pixels; for example, offsetPx
            // 8 with a 12px dimension gives 20f.
            val blurRadiusB = offsetPx.toFloat() + context.resources.getDimension(FlowColorIds.flowColorIdB)
            val blurRadiusC = offsetPx.toFloat() + context.resources.getDimension(FlowColorIds.flowColorIdC)
            return listOf(
                ScreenEffect.Offset(context, screenSize, blurRadiusB),
                ScreenEffect.None(),
                ScreenEffect.Inset(context, screenSize, blurRadiusC),
                ScreenEffect.Default()
            )
        }
    }
}
