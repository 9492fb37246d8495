/*
 * Holds the voice effect presets the equalizer dialog lists: a first "no effect" item, then one
 * item a preset of EditorEffects.equalizer, exactly one of them checked. applyPreset checks the
 * preset the user applied, selectPreset the one of the track just selected (null checks the "no
 * effect" item). Presets match by their filter description.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class EqualizerEffectsHandler(
    private val editorEffects: EditorEffects,
    private val context: Context,
    @StringRes private val defaultTitleRes: Int
) {

    private val presetsLive = MutableLiveData<List<CheckableEffect>>()

    val presets: LiveData<List<CheckableEffect>>
        get() = presetsLive

    fun applyPreset(preset: AudioFilter?) {
        check(preset)
    }

    fun selectPreset(preset: AudioFilter?) {
        check(preset)
    }

    private fun check(preset: AudioFilter?) {
        val description = preset?.getFilterDescription()
        val none = Effect(title = context.getString(defaultTitleRes), typeId = 0)
        presetsLive.value = listOf(CheckableEffect(none, description == null, false)) +
            editorEffects.equalizer.map { item ->
                val effect = Effect(
                    title = context.getString(item.width),
                    typeId = 0,
                    provider = item,
                    colorRes = item.padding
                )
                CheckableEffect(effect, item.provide().getFilterDescription() == description, false)
            }
    }
}
