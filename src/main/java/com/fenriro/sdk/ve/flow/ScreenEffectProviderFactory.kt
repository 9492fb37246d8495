/*
 * Supplies the camera's picture-in-picture layouts (the ThumbnailSource): a fixed list of four
 * CropOverlayShapes, rebuilt on each call from the scope's Android context. The corner and camera
 * preview shapes get their top offset widened by the given pixel offset.
 */
package com.fenriro.sdk.ve.flow

import android.util.Size
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.CropOverlayShape as ScreenEffect
import unnamed.ThumbnailSource as ScreenEffectProvider

object ScreenEffectProviderFactory : (Scope, ParametersHolder) -> ScreenEffectProvider {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        ScreenEffectListProvider(scope)

    class ScreenEffectListProvider(private val scope: Scope) : ScreenEffectProvider {
        // The camera asks by its surface and canvas sizes and gives no offset.
        override fun provideLayouts(surfaceSize: Size, canvasSize: Size) = loadThumbnails(0, surfaceSize)

        fun loadThumbnails(offsetPx: Int, screenSize: Size): List<ScreenEffect> {
            val context = scope.androidContext()
            // Each top offset is the offset plus a dimension resource in pixels; for example, offsetPx
            // 8 with a 12px dimension gives 20f.
            val topOffsetB = offsetPx.toFloat() + context.resources.getDimension(FlowColorIds.flowColorIdB)
            val topOffsetC = offsetPx.toFloat() + context.resources.getDimension(FlowColorIds.flowColorIdC)
            return listOf(
                ScreenEffect.CornerShape(context, screenSize, topOffsetB),
                ScreenEffect.BottomShape(),
                ScreenEffect.CameraPreviewShape(context, screenSize, topOffsetC),
                ScreenEffect.DefaultShape()
            )
        }
    }
}
