/*
 * Inflates a bar with cancel, play and done buttons into itself and lays the three buttons out as
 * one horizontal chain. The chain style comes from the layoutMode XML attribute. Button clicks go
 * to a single optional Callback. The host changes the display through setPlaying, which toggles
 * the play button's activated state, and through the two visibility setters. Clicks that arrive
 * before setCallback, or after it is given null, are ignored.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.R.layout as LayoutRes2
import unnamed.R.styleable as StyleableRes
import unnamed.R.id as ViewIds
import unnamed.bindClick
import unnamed.getLayoutInflater
import unnamed.setHorizontalChainStyle

class PlaybackControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each button lambda reads this when it is clicked, so a callback set later takes effect
     * without binding the buttons again.
     */
    private var callback: Callback? = null

    init {
        // Inflation must happen first, because every findViewById below looks up views in this
        // inflated layout.
        context.getLayoutInflater().inflate(LayoutRes2.view_playback_controller, this)

        val typedArray =
            context.obtainStyledAttributes(attrs, StyleableRes.PlaybackControllerView)

        // If the layoutMode attribute is absent, SPREAD's id is used before the value is turned
        // into a LayoutMode.
        val mode = LayoutMode.findById(
            typedArray.getInt(
                StyleableRes.PlaybackControllerView_layoutMode,
                LayoutMode.SPREAD.id
            )
        )
        // Chains cancel, play and done buttons horizontally in the configured mode
        setHorizontalChainStyle(
            mode,
            findViewById<AppCompatImageView>(ViewIds.playbackControllerCancelButton).id,
            findViewById<AppCompatImageView>(ViewIds.playbackControllerDoneButton).id,
            intArrayOf(
                findViewById<AppCompatImageView>(ViewIds.playbackControllerCancelButton).id,
                findViewById<AppCompatImageView>(ViewIds.playbackControllerPlayButton).id,
                findViewById<AppCompatImageView>(ViewIds.playbackControllerDoneButton).id
            )
        )

        // Recycled only after the mode has been read, because the typed array cannot be used once
        // it is recycled.
        typedArray.recycle()
        // Starts in the not-playing look, and setPlaying later switches activated to match
        // playback.
        findViewById<AppCompatImageView>(ViewIds.playbackControllerPlayButton).isActivated = false
        initButtons()
    }

    private fun initButtons() {
        findViewById<AppCompatImageView>(ViewIds.playbackControllerPlayButton).bindClick { callback?.onPlay() }
        findViewById<AppCompatImageView>(ViewIds.playbackControllerCancelButton).bindClick { callback?.cancel() }
        findViewById<AppCompatImageView>(ViewIds.playbackControllerDoneButton).bindClick { callback?.onDone() }
    }

    fun setPlaying(play: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.playbackControllerPlayButton).isActivated = play
    }

    fun setCancelDoneVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the hidden buttons' space in the chain, so the play
        // button does not move when cancel and done are hidden.
        findViewById<AppCompatImageView>(ViewIds.playbackControllerCancelButton).visibility = if (visible) VISIBLE else INVISIBLE
        findViewById<AppCompatImageView>(ViewIds.playbackControllerDoneButton).visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun setPlayVisible(visible: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.playbackControllerPlayButton).visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun setCallback(value: Callback?) {
        callback = value
    }

    fun getCallback(): Callback? = callback

    interface Callback {

        fun onPlay()

        fun cancel()

        fun onDone()
    }
}
