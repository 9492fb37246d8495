/*
 * TimelineViewProvider of the music editor timeline: each track is a label with the title of its
 * source, as wide as the track lasts at the timeline scale, on the track background tinted with
 * the music track colour.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.fenriro.sdk.ve.player.MusicEffect
import kotlin.math.roundToInt

class DefaultTimelineViewProvider : TimelineViewProvider {

    override fun createView(context: Context, effect: TimelineItem, pixelsPerMs: Double): View =
        TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = ViewGroup.LayoutParams(
                (effect.effectDurationMs * pixelsPerMs).roundToInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            text = (effect as? MusicEffect)?.sourceTitle.orEmpty()
        }

    override fun getBackgroundRes(view: View): Int = R.drawable.bg_timeline_music_effect

    override fun provideColor(view: View, alpha: Int): Int =
        ColorUtils.setAlphaComponent(ContextCompat.getColor(view.context, R.color.timeline_music_effect), alpha)

    /**
     * A new duration scales the width by the ratio of the durations; the title is shown again.
     */
    override fun updateView(view: View, effect: TimelineItem, oldEffect: TimelineItem) {
        rescaleWidth(view, effect, oldEffect)
        if (view is TextView) {
            view.text = (effect as? MusicEffect)?.sourceTitle.orEmpty()
        }
    }
}
