/*
 * Lays out a rounded layout at 100 by 100, sets a radius of 20 after layout and draws it into a
 * canvas that records every clip path. The test expects exactly one clip, and that clip must not
 * be a plain rectangle.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rounded layout clips its children to its corner radius. */
@RunWith(RobolectricTestRunner::class)
class RoundedConstraintLayoutTest {

    @Test
    fun aRadiusSetAfterLayoutRoundsTheClip() {
        val layout = RoundedConstraintLayout(RuntimeEnvironment.getApplication())
        val exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        layout.measure(exactly100, exactly100)
        layout.layout(0, 0, 100, 100)

        layout.cornerRadius = 20
        val clips = mutableListOf<Path>()
        layout.draw(object : Canvas() {
            override fun clipPath(path: Path): Boolean {
                // Stores a copy, so later changes to the path that was passed in do not change
                // what was recorded.
                clips += Path(path)
                return true
            }
        })

        assertFalse(clips.single().isRect(null))
    }
}
