/*
 * Builds a 1080 by 180 pixel trimmer on a 10-second strip scale and drives its left handle with
 * synthetic touches, recording each reported range and whether the user caused it. The tests check
 * that the minimum length holds, that a selection is cut to the available length for both a short
 * and a long clip, and that the loading view hides after a repeated setup. A final test checks
 * cell selection after the cell list shrinks.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.util.Range
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.veui.ui.CellAdapter
import unnamed.CheckableData
import unnamed.GlideImageLoader
import unnamed.TimeFormatter
import unnamed.TimestampedSource
import unnamed.ThumbRequest
import unnamed.TrimmerParams

/** The trimmer strip's range rules: a clip keeps at least its minimum and at most the available length. */
@RunWith(RobolectricTestRunner::class)
class TrimmerViewTest {

    /**
     * Each onPositionChanged call appends its range and its byUser flag.
     */
    private val reported = mutableListOf<Pair<Range<Long>, Boolean>>()

    /**
     * Durations are given in ms and converted to microseconds for the params. The position range
     * covers the clip's last 10 s, so for videoMs 2_400_000 it runs from 2_390_000 to 2_400_000.
     */
    private fun trimmer(minItemMs: Long, availableMs: Long, videoMs: Long = 10_000): TrimmerView {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.cylelix.shortvideoapp.R.style.AppTheme)
        val view = TrimmerView(context)
        view.actionCallback = object : TrimmerView.ActionCallback {
            override fun onThumbParamsChanged(thumbParams: TrimmerView.ThumbParams) = Unit
            override fun onPositionChanged(range: Range<Long>, videoPositionMs: Long, byUser: Boolean) {
                reported += range to byUser
            }
        }
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 180)
        // A clip whose last 10 s are on the strip, a thumb a second: a 10 s clip is shown whole.
        view.setParams(
            TrimmerParams(
                totalVideoDurationMicroSec = videoMs * 1000,
                minItemDurationMicroSec = minItemMs * 1000,
                totalThumbsCount = (videoMs / 1000).toInt(),
                availableDurationMs = availableMs,
                videoPositionRange = Range(videoMs - 10_000L, videoMs),
                durationScreenScaleMicroSec = 10_000_000L,
                videoFileUri = Uri.parse("file:///clip.mp4"),
                lastImageReminderPart = 1.0
            )
        )
        return view
    }

    /**
     * Reads a private int field by reflection; it is used to find the handle's x position.
     */
    private fun field(view: TrimmerView, name: String): Int =
        TrimmerView::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(view)

    private fun touch(view: TrimmerView, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        // Builds a single-pointer event at the given x, with y fixed at 20 and no meta state.
        val event = MotionEvent.obtain(now, now, action, x, 20f, 0)
        view.onTouchEvent(event)
        event.recycle()
    }

    /** Grabs the left handle's pointer (left of the strip start) and drags it by dx. */
    private fun dragLeftHandle(view: TrimmerView, dx: Float) {
        // Touching 0.9 pointer widths to the left of the content start hits the left handle's
        // pointer, not the strip.
        val x = field(view, "contentLeft") - field(view, "pointerWidth") * 0.9f
        touch(view, MotionEvent.ACTION_DOWN, x)
        touch(view, MotionEvent.ACTION_MOVE, x + dx)
        touch(view, MotionEvent.ACTION_UP, x + dx)
    }

    private fun Range<Long>.lengthMs() = upper - lower

    @Test
    fun draggingTheStartPastTheMinimumKeepsTheMinimumLength() {
        val view = trimmer(minItemMs = 2_000, availableMs = 10_000)

        // A 2000-pixel drag on a 1080-pixel view tries to push the start past the end minus the 2
        // s minimum.
        dragLeftHandle(view, 2_000f)

        val (range, byUser) = reported.last()
        // The last report, sent on release, has byUser false, while every report before it during
        // the drag has it true.
        assertFalse(byUser)
        // Allows 20 ms for rounding: the end stays at 10 s and the length stays at the 2 s
        // minimum.
        assertTrue("end ${range.upper}", Math.abs(range.upper - 10_000) <= 20)
        assertTrue("length ${range.lengthMs()}", Math.abs(range.lengthMs() - 2_000) <= 20)
        assertTrue(reported.dropLast(1).all { it.second })
    }

    @Test
    fun anySelectionIsCutToTheAvailableLength() {
        // a 10 s clip, and a 40 min clip scrolled to its end
        for (videoMs in listOf(10_000L, 2_400_000L)) {
            // With 6 s available on a 10 s strip, even a 5-pixel drag gives a 6 s selection that
            // ends at the clip's end.
            val view = trimmer(minItemMs = 1_000, availableMs = 6_000, videoMs = videoMs)

            dragLeftHandle(view, 5f)

            val range = reported.last().first
            assertTrue("length ${range.lengthMs()}", Math.abs(range.lengthMs() - 6_000) <= 20)
            // For the 40-minute clip, the start lands near 2_394_000 ms.
            assertTrue("start ${range.lower}", Math.abs(range.lower - (videoMs - 6_000)) <= 20)
        }
    }

    @Test
    fun theLastThumbOfAClipSetUpTwiceHidesTheLoadingView() {
        val view = trimmer(minItemMs = 1_000, availableMs = 10_000)
        val loading = View(view.context)
        view.setThumbAnimationView(loading)
        // The range of the same clip is set again.
        val params = TrimmerView::class.java.getDeclaredField("params").apply { isAccessible = true }
        // Applies the view's own params again, read by reflection, so the same clip is set up a
        // second time.
        view.setParams(params.get(view) as TrimmerParams)

        // With ten thumbs, 9 is the last index.
        view.setIndexedThumbBitmap(ThumbRequest(0, 9, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)))

        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun aClipCanBeSelectedAfterTheClipListGotShorter() {
        val context = RuntimeEnvironment.getApplication()
        // Only the adapter's checked state is used here; no trimmer view is built.
        val adapter = CellAdapter(GlideImageLoader(context), false, TimeFormatter())
        fun clips(count: Int) = List(count) {
            CellAdapter.CellItem.CheckableItem(
                CheckableData<TimestampedSource>(object : TimestampedSource {
                    override val timestamp = 0L
                    override val thumbnail: Uri = Uri.EMPTY
                }),
                Rotation.ROTATION_0
            )
        }
        adapter.items = clips(3)
        // The selected index 2 no longer exists once the list holds two items.
        adapter.selectCell(2)
        // A clip was removed, so the trimmer shows the two that are left.
        adapter.items = clips(2)

        adapter.selectCell(0)

        // Only the newly chosen first cell is checked.
        assertEquals(listOf(true, false), adapter.items.map { (it as CellAdapter.CellItem.CheckableItem).checkableData.isChecked })
    }
}
