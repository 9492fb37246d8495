/*
 * Loads a LUT drawable on the IO dispatcher, then hands it to the player manager at index 0.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun putLutEffectCoroutine(viewModel: unnamed.EditorViewModel, effect: ArEffect) {
    val lutDrawable = withContext(Dispatchers.IO) {
        loadLutDrawable(effect, viewModel)
    }
    viewModel.playerManager.applyEffectDrawable(0, lutDrawable)
}
