/*
 * Activates the given effect object through the AR effect handler; nothing else is changed here.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ApplyMaskEffectCoroutine(private val viewModel: CameraViewModel, private val effect: com.fenriro.sdk.arcloud.data.source.model.ArEffect, scope: CoroutineScope) {

    suspend operator fun invoke() {
        viewModel.arEffectHandler.activateEffect(effect)
    }
}
