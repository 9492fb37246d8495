/*
 * Combines a seekbar, a strip of video thumbnails and a colored effects overlay into one timeline
 * widget, set up from XML attributes when it is inflated. The seekbar works in pixels, because its
 * max is the measured width, while the rest of the class works in timeline units; pixelsPerUnit
 * converts between the two in both directions. User drags update progress and fire
 * onProgressChangedCallback. addEffect and updateEffectsForProgress turn that progress into a
 * fraction of the duration, hand it to EffectsHistory and redraw the overlay. setDuration must run
 * after layout and before any progress or effect call, since both conversions depend on it.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.ve.player.Thumbnails
import java.util.Stack
import unnamed.EffectsHistory
import unnamed.R
import unnamed.ThumbRequest
import unnamed.TimeLineEntryPosition
import unnamed.copyParamsList
import unnamed.getLayoutInflater

class TimeLineEditorView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attr, defStyle) {

    /** Effects */
    private var timelineDuration: Int = 0
    /**
     * Works together with the effects view's list: the view's current list is passed in to start
     * or extend effects, and lists from here are shown on the view again.
     */
    private var effectsHistory: EffectsHistory = EffectsHistory()
    /**
     * Seekbar pixels per timeline unit, set by setDuration. It stays 0 until a duration and a
     * measured width are known, and the drag handler checks for 0 before dividing.
     */
    private var pixelsPerUnit = 0.0

    /** Seekbar */
    private var progress = 0

    /**
     * The callbacks default to no-op objects instead of null, so the listener can always invoke
     * them without a null check.
     */
    var onProgressChangedCallback: ((Int) -> Unit) = ProgressNoOpCallback

    var onUserStopTrackingTimelineCallback: (() -> Unit) = StopTrackingNoOpCallback

    init {
        // Inflates the seekbar, thumbnails and effects views into this layout; every later
        // findViewById relies on these ids being present.
        context.getLayoutInflater().inflate(R.layout.bnb_ve_ui_sdk_timeline_editor_view, this)
        // Lets the children draw outside their own bounds instead of being cut at this layout's
        // edges.
        clipChildren = false
        context.obtainStyledAttributes(attr, R.styleable.TimeLineEditorView).apply {

            val thumbDrawableResId = getResourceId(
                R.styleable.TimeLineEditorView_bnb_slideColor,
                R.drawable.bnb_white_circle
            )
            // This is a color resource id, not a resolved color; setupThumb resolves it with
            // ContextCompat.getColor.
            val thumbColor = getResourceId(
                R.styleable.TimeLineEditorView_bnb_slideThumbColor,
                android.R.color.white
            )

            val trackHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_bnb_trackHeight,
                context.resources.getDimensionPixelSize(R.dimen.bnb_size_32dp)
            )

            findViewById<ThumbnailsView>(R.id.bnb_timeline_thumbs).updateLayoutParams<ViewGroup.LayoutParams> {
                height = trackHeight
            }

            // The default of 1f leaves the effects overlay fully opaque; smaller values let the
            // thumbnails show through.
            val trackTransparency = getFloat(R.styleable.TimeLineEditorView_bnb_effectsTransparency, 1f)

            findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).alpha =
                trackTransparency

            val effectsHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_bnb_effectsHeight,
                context.resources.getDimensionPixelSize(R.dimen.bnb_size_32dp)
            )
            findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).updateLayoutParams<ViewGroup.LayoutParams> {
                height = effectsHeight
            }

            // The default of 0 gives square corners. The same radius goes to both the thumbnails
            // and the effects view so their shapes match.
            val cornerRadius = getDimension(
                R.styleable.TimeLineEditorView_bnb_cornerRadius,
                0f
            )

            findViewById<ThumbnailsView>(R.id.bnb_timeline_thumbs).cornerRadius = cornerRadius
            findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).setCornerRadius(
                cornerRadius
            )

            val thumbDiameterDefault = context.resources.getDimensionPixelSize(
                R.dimen.default_timeline_thumb_diameter
            )
            val thumbDiameter = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_bnb_slideThumbSizeHorizontal,
                thumbDiameterDefault
            )

            val spacing = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_bnb_spacingHorizontal,
                context.resources.getDimensionPixelSize(R.dimen.fenriro_size_12dp)
            )

            setupThumb(
                thumbDrawableResId,
                thumbDiameter,
                spacing,
                thumbColor
            )

            // Must come after every attribute read, because the typed array cannot be used once it
            // is recycled.
            recycle()
        }
    }

    /**
     * Shows the list from getCurrentEffects instead of the view's own edited list.
     */
    fun resetEffects() {
        findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).setEffectsList(
            effectsHistory.getCurrentEffects()
        )
    }

    /**
     * Turns the current position into a fraction of the duration before starting an effect. For
     * example, progress 5000 with a duration of 20000 gives 0.25. A duration of 0 makes the float
     * division give Infinity or NaN rather than throw, so setDuration has to come first.
     */
    fun addEffect(@ColorInt color: Int) {
        val currentProgressFraction = progress.toFloat() / timelineDuration
        val effectsView = findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects)
        // The list given to startEffect and then shown is the one returned by copyParamsList on
        // the view's current list, not the view's list itself.
        val effectsList = findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).getEffectsList()
            .copyParamsList()
        effectsHistory.startEffect(
            currentProgressFraction,
            color,
            effectsList
        )
        effectsView.setEffectsList(effectsList)
    }

    /**
     * Hands the list the effects view is showing right now to the history.
     */
    fun pushEffectsHistory() {
        effectsHistory.pushEffects(
            findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).getEffectsList()
        )
    }

    fun getEffectsHistory(): Stack<ArrayList<TimeLineEntryPosition>> {
        return effectsHistory.effectsHistoryStack
    }

    /**
     * Uses its progress parameter, not the stored field, so callers can extend effects to a
     * position that has not been set with setProgressPosition.
     */
    fun updateEffectsForProgress(progress: Int) {
        val currentProgressFraction = progress.toFloat() / timelineDuration
        val effectsView = findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects)
        val effectsList = findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).getEffectsList()
        effectsHistory.extendEffect(
            currentProgressFraction,
            effectsList
        )
        // extendEffect gets the view's own list, so this call is mostly needed for its invalidate,
        // which makes the view redraw.
        effectsView.setEffectsList(effectsList)
    }

    /**
     * Call after layout: measuredWidth is 0 before measuring, which leaves both the seekbar max
     * and pixelsPerUnit at 0.
     */
    fun setDuration(newDurationMS: Int) {
        findViewById<AppCompatSeekBar>(R.id.bnb_timeline_seekbar).max = measuredWidth

        timelineDuration = newDurationMS
        pixelsPerUnit = if (newDurationMS == 0) {
            0.0
        } else {
            // Example: a width of 1000 px and a duration of 20000 gives 0.05 px per unit, so
            // position 8000 maps to seekbar value 400.
            measuredWidth.toDouble() / timelineDuration
        }
    }

    /**
     * Replaces the whole stack, then shows its getCurrentEffects list on the overlay.
     */
    fun setEffectsHistory(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        effectsHistory.effectsHistoryStack = history
        findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects).setEffectsList(
            effectsHistory.getCurrentEffects()
        )
    }

    fun setIndexedThumbBitmap(indexedImage: ThumbRequest<Bitmap>) {
        findViewById<ThumbnailsView>(R.id.bnb_timeline_thumbs).setIndexedThumbBitmap(indexedImage)
    }

    fun setProgressPosition(newProgressPosition: Int) {
        progress = newProgressPosition
        // Converts timeline units to seekbar pixels, truncating toward zero. Setting the progress
        // this way reports fromUser as false, so it does not fire onProgressChangedCallback.
        val progressPosition = (progress * pixelsPerUnit).toInt()
        findViewById<AppCompatSeekBar>(R.id.bnb_timeline_seekbar).progress = progressPosition
    }

    fun setThumbsMeta(meta: Thumbnails.Meta) {
        findViewById<ThumbnailsView>(R.id.bnb_timeline_thumbs).setThumbsMeta(meta)
    }

    fun setTimelineClickable(isClickable: Boolean) {
        // Disabling the seekbar stops drags, so no progress or stop-tracking callbacks come from
        // the user.
        findViewById<AppCompatSeekBar>(R.id.bnb_timeline_seekbar).isEnabled = isClickable
    }

    private fun setupThumb(
        @DrawableRes thumbDrawable: Int,
        thumbDiameter: Int,
        padding: Int,
        @ColorRes thumbColor: Int
    ) {
        findViewById<AppCompatSeekBar>(R.id.bnb_timeline_seekbar).apply {
            // The cast requires the thumb resource to be a shape drawable, or it throws
            // ClassCastException. The thumb is sized thumbDiameter wide and spacing tall.
            val thumbDr = (ContextCompat.getDrawable(context, thumbDrawable) as GradientDrawable).apply {
                setSize(
                    thumbDiameter,
                    padding
                )
                // Replaces the shape's fill with one solid color resolved from the resource id.
                this.color = ColorStateList.valueOf(ContextCompat.getColor(context, thumbColor))
            }
            thumb = thumbDr
        }

        findViewById<AppCompatSeekBar>(R.id.bnb_timeline_seekbar).setOnSeekBarChangeListener(
            object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags by the user are handled, so programmatic updates from
                    // setProgressPosition do not echo back to the callback.
                    if (fromUser) {
                        // The reverse of setProgressPosition: seekbar value 400 at 0.05 px per
                        // unit gives position 8000. While pixelsPerUnit is 0, the raw pixel value
                        // is kept.
                        this@TimeLineEditorView.progress = if (pixelsPerUnit != 0.0) {
                            (progress / pixelsPerUnit).toInt()
                        } else progress

                        // Callbacks are skipped while the view or one of its ancestors is not
                        // visible, but progress is still updated.
                        if (this@TimeLineEditorView.isShown) {
                            onProgressChangedCallback.invoke(this@TimeLineEditorView.progress)
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                // Fires on release whether or not the thumb moved.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (this@TimeLineEditorView.isShown) {
                        onUserStopTrackingTimelineCallback.invoke()
                    }
                }
            }
        )

        // Half the thumb diameter, for example 12 px for a 24 px thumb, is applied to all three
        // children so their content areas start and end at the same x.
        applyHorizontalPadding(thumbDiameter / 2)
    }

    private fun applyHorizontalPadding(padding: Int) {
        listOf(
            findViewById<AppCompatSeekBar>(R.id.bnb_timeline_seekbar),
            findViewById<ThumbnailsView>(R.id.bnb_timeline_thumbs),
            findViewById<TimelineEffectsView>(R.id.bnb_timeline_effects)
        ).forEach { v ->
            v.setPadding(padding, v.paddingTop, padding, v.paddingBottom)
        }
    }
}
