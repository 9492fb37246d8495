/*
 * Hands touches, keyed by pointer id, to the effect player's input manager, turning each
 * TouchParams into the engine's Touch.
 */
package unnamed

import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.InputManager
import com.fenriro.sdk.effect_player.Touch

internal class InputManagerAdapter(private val inputManager: InputManager) {

    fun onTouchesBegan(touches: Map<Long, TouchParams>) = inputManager.onTouchesBegan(toTouches(touches))

    fun onTouchesMoved(touches: Map<Long, TouchParams>) = inputManager.onTouchesMoved(toTouches(touches))

    fun onTouchesEnded(touches: Map<Long, TouchParams>) = inputManager.onTouchesEnded(toTouches(touches))

    fun onTouchesCancelled(touches: Map<Long, TouchParams>) = inputManager.onTouchesCancelled(toTouches(touches))

    private fun toTouches(touches: Map<Long, TouchParams>): HashMap<Long, Touch> =
        touches.mapValuesTo(HashMap()) { EffectPlayerFactory.mapTouch(it.value) }
}
