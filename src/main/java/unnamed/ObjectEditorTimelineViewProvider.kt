/*
 * TimelineViewProvider of the object effect timeline: each text or sticker effect is an image of
 * the effect (the text's bitmap, the sticker's file) as wide as the effect lasts at the timeline
 * scale, on the object effect background tinted with the object effect colour.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

class ObjectEditorTimelineViewProvider : TimelineViewProvider {

    override fun createView(context: Context, effect: TimelineItem, pixelsPerMs: Double): View =
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_START
            layoutParams = ViewGroup.LayoutParams(
                (effect.effectDurationMs * pixelsPerMs).roundToInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            showEffect(this, effect)
        }

    override fun getBackgroundRes(view: View): Int = R.drawable.bg_timeline_object_effect

    override fun provideColor(view: View, alpha: Int): Int =
        ColorUtils.setAlphaComponent(ContextCompat.getColor(view.context, R.color.timeline_object_effect), alpha)

    /**
     * A new duration scales the width by the ratio of the durations; a new picture is shown again.
     */
    override fun updateView(view: View, effect: TimelineItem, oldEffect: TimelineItem) {
        rescaleWidth(view, effect, oldEffect)
        if (view is ImageView && picture(effect) != picture(oldEffect)) {
            showEffect(view, effect)
        }
    }

    private fun picture(effect: TimelineItem): Any? = when (effect) {
        is ObjectEffect.TextEffect -> effect.bitmap
        is ObjectEffect.StickerEffect -> effect.uri
        is ObjectEffect.InteractionEffect -> effect.bitmap
        else -> null
    }

    private fun showEffect(view: ImageView, effect: TimelineItem) {
        when (effect) {
            is ObjectEffect.TextEffect -> view.setImageBitmap(effect.bitmap)
            is ObjectEffect.StickerEffect -> view.setImageURI(effect.uri)
            is ObjectEffect.InteractionEffect -> view.setImageBitmap(effect.bitmap)
            else -> view.setImageDrawable(null)
        }
    }
}

/** A new duration scales a timeline item view's width by the ratio of the durations. */
internal fun rescaleWidth(view: View, effect: TimelineItem, oldEffect: TimelineItem) {
    val layoutParams = view.layoutParams
    if (layoutParams != null && layoutParams.width > 0 && oldEffect.effectDurationMs > 0 &&
        effect.effectDurationMs != oldEffect.effectDurationMs
    ) {
        layoutParams.width = (layoutParams.width * effect.effectDurationMs.toDouble() / oldEffect.effectDurationMs).roundToInt()
        view.layoutParams = layoutParams
    }
}
