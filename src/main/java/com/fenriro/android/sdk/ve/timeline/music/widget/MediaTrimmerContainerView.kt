/*
 * A frame that inflates a trimmer layout holding a MediaTrimmerView, a SoundWaveView waveform and
 * a floating position label. It forwards configuration calls to the inner trimmer and relays the
 * trimmer's range and drag callbacks to an outside listener. On each range change it moves the
 * label over the pointer being dragged, and it hides the label when a drag ends. Range setup may
 * arrive before layout, so it is deferred until the first layout change.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Range
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.marginStart
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView.TrimChangeListener
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView.TrimCursorListener
import unnamed.PcmSamples
import unnamed.R
import unnamed.getLayoutInflater

class MediaTrimmerContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only once a range has actually reached the inner trimmer, either at once or after the
     * deferred layout pass.
     */
    private var rangeApplied = false

    private var trimmerChangeListener: TrimChangeListener? = null

    // Moves the position label over the pointer that is being dragged
    private fun updateTrimmerPosition(range: Range<Float>) {
        val media_trim = findViewById<MediaTrimmerView>(R.id.mediaTrimmerView)
        // Only the left or right pointer drags give a position; in any other mode the label is
        // left where it is.
        val positionPercent = when (media_trim.mode) {
            NONE -> null
            SELECT_LEFT -> range.lower
            SELECT_RIGHT -> range.upper
            else -> null
        } ?: return

        // The range arrives in percent, so 25 becomes 0.25; with contentAreaWidth 400, marginStart
        // 16 and contentAreaStart 20, the pointer sits at 0.25*400+16+20 = 136.
        val positionPercentAsContentRatio = positionPercent / 100F
        val itemPositionX =
            positionPercentAsContentRatio * media_trim.contentAreaWidth + media_trim.marginStart + media_trim.contentAreaStart
        val positionTextView = findViewById<TextView>(R.id.audioTrimmerPositionTextView)
        // Subtracting half the label width centers it, so a 60 px label gets x = 106.
        positionTextView.x = itemPositionX - positionTextView.width / 2
    }

    /**
     * Declared before the init block, so it is already set when init hands it to the inner
     * trimmer.
     */
    private val innerTrimmerListener = object : TrimChangeListener {
        override fun onRangeChanged(range: Range<Float>, fromUser: Boolean) {
            updateTrimmerPosition(range)
            trimmerChangeListener?.onRangeChanged(range, fromUser)
        }

        override fun onRightTrimStart() {
            trimmerChangeListener?.onRightTrimStart()
        }

        override fun onLeftTrimEnd() {
            // The label only shows while a pointer is being dragged; it is hidden before the outer
            // listener is told.
            findViewById<TextView>(R.id.audioTrimmerPositionTextView).visibility = View.GONE
            trimmerChangeListener?.onLeftTrimEnd()
        }

        override fun onLeftTrimStart() {
            trimmerChangeListener?.onLeftTrimStart()
        }

        override fun onRightTrimEnd() {
            findViewById<TextView>(R.id.audioTrimmerPositionTextView).visibility = View.GONE
            trimmerChangeListener?.onRightTrimEnd()
        }
    }

    /**
     * progressRange is a 0..1 ratio here, because the trimmer multiplies it by its track width,
     * even though the range callbacks report percent. The minimum length is set before the
     * positions are set.
     */
    fun setTrimRange(ratioRoundCorrection: Float, progressRange: Range<Float>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).setMinRangeRatio(ratioRoundCorrection)
            findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).setTrimPositionsRatio(progressRange)
            rangeApplied = true
        } else {
            // The listener removes itself, so it applies the range once, on the first layout
            // change after this call.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).setMinRangeRatio(ratioRoundCorrection)
                    findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).setTrimPositionsRatio(progressRange)
                    rangeApplied = true
                }
            })
        }
    }

    /**
     * Lets callers tell whether an earlier setTrimRange is still waiting for layout.
     */
    fun isRangeApplied(): Boolean {
        return rangeApplied
    }

    init {
        // The layout must be inflated before any findViewById in this class can find the trimmer.
        context.getLayoutInflater().inflate(R.layout.video_editor_media_trimmer_container_layout, this)
        findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).onTrimmerChangeListener = innerTrimmerListener
    }

    fun setSoundWaveData(pcmSamples: PcmSamples, currentWaveformSamples: Long) {
        findViewById<SoundWaveView>(R.id.media_trim_waveWaveView)
            .setWaveform(pcmSamples, currentWaveformSamples, currentWaveformSamples, 0)
    }

    /**
     * Falls back to NONE if the trimmer view is not found.
     */
    val mode: Int get() = findViewById<MediaTrimmerView>(R.id.mediaTrimmerView)?.mode ?: NONE

    val playerPositionProgress: Float get() = findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).playerPositionProgress
    val rangePositionsProgress: Range<Float> get() = findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).rangePositionsProgress

    fun setOnTrimmerChangeListener(listener: TrimChangeListener) {
        trimmerChangeListener = listener
    }

    /**
     * Cursor events go straight to the inner trimmer; they are not relayed through this container
     * the way range events are.
     */
    fun setOnTrimmerCursorChangeListener(listener: TrimCursorListener) {
        findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).onTrimmerCursorChangeListener = listener
    }

    fun setPlayerPositionRatio(positionRatio: Float) {
        findViewById<MediaTrimmerView>(R.id.mediaTrimmerView)?.setPlayerPosition(positionRatio)
    }

    fun setTrimPointersVisible(visible: Boolean) {
        findViewById<MediaTrimmerView>(R.id.mediaTrimmerView).trimPointersVisible = visible
    }

    fun setTrimmerPositionCoordinates(y: Float) {
        findViewById<TextView>(R.id.audioTrimmerPositionTextView).y = y
    }

    /**
     * A null text hides the label and any other text shows it.
     */
    fun setTrimmerPositionText(text: String?) {
        val textView = findViewById<TextView>(R.id.audioTrimmerPositionTextView)
        textView.text = text
        textView.visibility = if (text != null) View.VISIBLE else View.GONE
    }
}
