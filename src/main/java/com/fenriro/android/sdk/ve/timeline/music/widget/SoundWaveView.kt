/*
 * Draws the waveform of a track's PCM samples as one vertical bar a pixel column, the bar height
 * being the peak amplitude of the samples that fall in that column. Only the part from startMs
 * on, visibleMs long, of a track totalMs long is drawn across the view's width.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import unnamed.PcmSamples

class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private var samples: PcmSamples? = null
    private var visibleMs = 0L
    private var totalMs = 0L
    private var startMs = 0

    fun setWaveform(pcmSamples: PcmSamples, visibleMs: Long, totalMs: Long, startMs: Int) {
        samples = pcmSamples
        this.visibleMs = visibleMs
        this.totalMs = totalMs
        this.startMs = startMs
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = samples?.samples ?: return
        if (data.isEmpty() || totalMs <= 0 || width == 0) return
        val from = (data.size * (startMs.toDouble() / totalMs)).toInt().coerceIn(0, data.size)
        val to = (data.size * ((startMs + visibleMs).toDouble() / totalMs)).toInt().coerceIn(from, data.size)
        val perColumn = max(1, (to - from) / width)
        val middle = height / 2f
        for (x in 0 until width) {
            val start = from + x * perColumn
            if (start >= to) break
            var peak = 0
            for (i in start until min(to, start + perColumn)) peak = max(peak, abs(data[i].toInt()))
            val half = peak.toFloat() / Short.MAX_VALUE * middle
            canvas.drawRect(x.toFloat(), middle - half, x + 1f, middle + half, paint)
        }
    }
}
