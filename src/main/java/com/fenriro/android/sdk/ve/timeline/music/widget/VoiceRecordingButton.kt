/*
 * The voice record button of the music editor: a tap asks the callback to start recording, a tap
 * while recording to stop it. The owner sets the recording state; while it is on, the button is
 * selected and the timer animation runs.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import unnamed.TimerAnimationProvider

class VoiceRecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface Callback {
        fun onStart()
        fun onStop()
    }

    private var callback: Callback? = null
    private var timerAnimationProvider: TimerAnimationProvider? = null
    private var recording = false

    init {
        setOnClickListener {
            if (recording) callback?.onStop() else callback?.onStart()
        }
    }

    fun setCallback(value: Callback?) {
        callback = value
    }

    fun setTimerAnimationProvider(provider: TimerAnimationProvider) {
        timerAnimationProvider = provider
    }

    fun setRecording(value: Boolean) {
        recording = value
        isSelected = value
        if (value) timerAnimationProvider?.start() else timerAnimationProvider?.cancel()
    }

    fun reset() {
        setRecording(false)
    }
}
