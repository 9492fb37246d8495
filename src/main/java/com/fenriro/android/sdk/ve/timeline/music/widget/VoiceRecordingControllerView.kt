/*
 * Inflates the voice-recording controller layout, lines its close, reset and done buttons up in a
 * horizontal chain whose style is read from the mode attribute, and turns taps on those buttons
 * into calls on a Callback. The chain and the click handlers are set once in init; after that the
 * owner only assigns callback and shows or hides the done and reset buttons.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import com.fenriro.sdk.veui.ui.LayoutMode
import unnamed.R
import unnamed.getLayoutInflater
import unnamed.setHorizontalChainStyle
import unnamed.setOnDebouncedClicked

class VoiceRecordingControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * One method per button: close calls cancel, done calls onDone and reset calls reset.
     */
    interface Callback {
        fun cancel()
        fun onDone()
        fun reset()
    }

    /**
     * Read with a safe call at tap time, so taps made before it is set, or after it is cleared, do
     * nothing.
     */
    var callback: Callback? = null

    init {
        context.getLayoutInflater().inflate(R.layout.view_controller_music_editor, this)
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordingControllerView)
        // When the mode attribute is absent, SPREAD's id is used.
        val mode =
            LayoutMode.findById(typedArray.getInt(R.styleable.VoiceRecordingControllerView_mode, LayoutMode.SPREAD.id))
        // Chain runs from the close button to the done button with the reset button in between
        setHorizontalChainStyle(
            mode,
            findViewById<AppCompatImageView>(R.id.voiceRecordingControllerCloseButton).id,
            findViewById<AppCompatImageView>(R.id.voiceRecordingControllerDoneButton).id,
            intArrayOf(
                findViewById<AppCompatImageView>(R.id.voiceRecordingControllerCloseButton).id,
                findViewById<TextView>(R.id.voiceRecordingControllerResetButton).id,
                findViewById<AppCompatImageView>(R.id.voiceRecordingControllerDoneButton).id
            )
        )
        // Recycled once mode has been read; the typed array must not be touched after this.
        typedArray.recycle()
        // Runs after inflation, since the handlers look up the inflated buttons.
        setupButtons()
    }


    private fun setupButtons() {
        findViewById<AppCompatImageView>(R.id.voiceRecordingControllerCloseButton).setOnDebouncedClicked {
            callback?.cancel()
        }
        findViewById<AppCompatImageView>(R.id.voiceRecordingControllerDoneButton).setOnDebouncedClicked {
            callback?.onDone()
        }
        findViewById<TextView>(R.id.voiceRecordingControllerResetButton).setOnDebouncedClicked {
            callback?.reset()
        }
    }

    /**
     * isInvisible hides the button but keeps its space, so the other chained buttons stay where
     * they are.
     */
    fun setDoneVisible(visible: Boolean) {
        findViewById<AppCompatImageView>(R.id.voiceRecordingControllerDoneButton).isInvisible = !visible
    }

    fun setResetVisible(visible: Boolean) {
        findViewById<TextView>(R.id.voiceRecordingControllerResetButton).isInvisible = !visible
    }
}
