/*
 * Shows a tinted icon next to a text label, both styled once in the constructor from
 * TimelineEffectEditorView attributes. After construction, only the text changes, through
 * setVolumeText.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import unnamed.R

/**
 * View representing video volume on the timeline.
 */

class VideoVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @DrawableRes
    private val iconResId: Int
    private val textColor: Int
    private val baseTextSize: Int
    private val textScale: Float

    init {
        // Inflation must come before applyIcon and applyTextStyle, because both look up R.id.icon
        // and R.id.text in the inflated layout.
        inflate(context, R.layout.vb_video_volume, this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.TimelineEffectEditorView)
        iconResId = array.getResourceId(
            R.styleable.TimelineEffectEditorView_iconDrawable,
            R.drawable.vb_ic_no_audio_small
        )

        textColor = array.getColor(
            R.styleable.TimelineEffectEditorView_android_textColor,
            ContextCompat.getColor(context, R.color.accent_color_secondary)
        )

        // The text size comes from the imageHeight attribute, with the thumbnail height as
        // default, scaled by textScale.
        baseTextSize = array.getDimensionPixelSize(
            R.styleable.TimelineEffectEditorView_imageHeight,
            context.resources.getDimensionPixelSize(R.dimen.timeline_thumbs_height)
        )

        // An unset background gives resource id 0.
        setBackgroundResource(array.getResourceId(R.styleable.TimelineEffectEditorView_android_background, 0))

        textScale = array.getFloat(R.styleable.TimelineEffectEditorView_textScale, 0.5f)
        array.recycle()

        applyIcon()
        applyTextStyle()
    }

    private fun applyIcon() {
        // The icon is tinted with the same color as the text.
        val icon = context.resources.getDrawable(iconResId, null)
        DrawableCompat.setTint(icon, textColor)
        findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
    }

    private fun applyTextStyle() {
        // Example: base 96 px, scale 0.5, scaledDensity 2 give 24; setTextSize takes sp, so the
        // text is 48 px, half the base.
        val px = baseTextSize * textScale / resources.displayMetrics.scaledDensity
        findViewById<TextView>(R.id.text).apply {
            setTextColor(textColor)
            setTextSize(px)
        }
    }

    fun setVolumeText(text: String) {
        findViewById<TextView>(R.id.text).text = text
    }
}
