/*
 * The state of the AR effect applied on the camera: the effect's description, the recording limit
 * it imposes, and the effect player commands it needs when it is set up, when recording starts
 * (play) and when recording stops (pause). The base state needs no commands.
 */
package unnamed

import com.fenriro.sdk.core.EffectPlayerActionData

abstract class EffectState {

    abstract val effectInfo: ArEffectInfo

    val durationLimit: DurationLimit
        get() = DurationLimit(effectInfo.withAutoStop, effectInfo.effectDuration)

    open fun buildCommands(params: EffectParams = EffectParams.None): List<EffectPlayerActionData> = emptyList()

    open fun buildPlayCommands(params: EffectParams): List<EffectPlayerActionData> = emptyList()

    open fun buildPauseCommands(params: EffectParams): List<EffectPlayerActionData> = emptyList()

    fun startRecordingActions(result: StateResult): List<EffectPlayerActionData> =
        buildPlayCommands(result.toParams())

    fun stopRecordingActions(result: StateResult): List<EffectPlayerActionData> =
        buildPauseCommands(result.toParams())

    private fun StateResult.toParams(): EffectParams = when (this) {
        is StateResult.Selected -> EffectParams.Content(item)
        StateResult.Idle -> EffectParams.None
    }

    /**
     * No effect applied: the state the camera returns to when an effect is cleared.
     */
    class Reset(override val effectInfo: ArEffectInfo) : EffectState()
}
