/*
 * Builds TitledImageView from attribute sets and checks its caption. A position attribute shows
 * the caption, and "left" lays the view out horizontally with the caption first. A view built
 * without attributes keeps the caption hidden even after setDescription. A caption with no size
 * attribute still has a positive text size.
 */
package com.fenriro.sdk.core.ui.widget

import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.R

@RunWith(RobolectricTestRunner::class)
class TitledImageViewTest {

    @Test
    fun captionShowsOnlyForAPositionAndComesFirstWhenLeft() {
        val context = RuntimeEnvironment.getApplication()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.descriptionPosition, "left")
            .addAttribute(R.attr.description, "Beauty")
            .build()
        val view = TitledImageView(context, attrs)
        val caption = view.findViewById<android.widget.TextView>(R.id.titledImageText)
        assertEquals(android.view.View.VISIBLE, caption.visibility)
        assertEquals("Beauty", view.description.toString())
        // "left" switches the linear layout to horizontal.
        assertEquals(LinearLayout.HORIZONTAL, view.orientation)
        // The caption is placed ahead of the image, at index 0.
        assertEquals(caption, view.getChildAt(0))

        val plain = TitledImageView(context)
        plain.setDescription("Hidden")
        // Without a position the caption stays hidden; only "not VISIBLE" is required, so GONE and
        // INVISIBLE both pass.
        assertFalse(plain.findViewById<android.widget.TextView>(R.id.titledImageText).visibility == android.view.View.VISIBLE)
    }

    @Test
    fun captionWithoutASizeKeepsItsTextSize() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.descriptionPosition, "bottom")
            .addAttribute(R.attr.description, "Timer")
            .build()
        val view = TitledImageView(RuntimeEnvironment.getApplication(), attrs)
        assertTrue(view.findViewById<android.widget.TextView>(R.id.titledImageText).textSize > 0f)
    }
}
