/*
 * Drives the text toolbar through clicks on its inflated views and records each callback as a
 * string in events, so the order and the values of the reports can be compared as one list. One
 * test covers toggling the fill and stepping the alignment. The other covers the typeface switcher
 * cycling through three fonts and wrapping back to the first.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Typeface
import android.view.ContextThemeWrapper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.veui.ui.ConstraintGravity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FontItem

/** The text editor's toolbar: fill, alignment and typeface actions as the text screens read them. */
@RunWith(RobolectricTestRunner::class)
class EditorTextActionsViewTest {

    /**
     * Shared by the callback and the assertions; JUnit makes a new test instance for each test, so
     * each test starts with an empty list.
     */
    private val events = mutableListOf<String>()

    private fun toolbar(): EditorTextActionsView {
        // The view is built in the app theme instead of the bare application context.
        val context = ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), com.cylelix.shortvideoapp.R.style.AppTheme
        )
        return EditorTextActionsView(context).apply {
            actionCallback = object : EditorTextActionsView.ActionCallback {
                override fun onTextEdit() { events += "edit" }
                override fun onFillToggled(enabled: Boolean) { events += "fill=$enabled" }
                // Reads the alignment from the view when the callback fires, so it records the
                // value after the change.
                override fun onAlignmentChanged() { events += "align=${currentTextAlignment.index}" }
                override fun onTypefaceSelected(typeface: Typeface) { events += "font=$typeface" }
            }
        }
    }

    @Test
    fun fillAndAlignmentClicksChangeStateAndReportIt() {
        val view = toolbar()
        val start = view.currentTextAlignment

        view.findViewById<ImageView>(unnamed.R.id.ubk_iv_action_fill).performClick()
        assertTrue(view.isTextFillBackground())
        view.findViewById<ImageView>(unnamed.R.id.ubk_iv_action_fill).performClick()
        assertFalse(view.isTextFillBackground())

        view.findViewById<ImageView>(unnamed.R.id.ubk_iv_action_alignment).performClick()
        assertEquals(start.next(), view.currentTextAlignment)
        assertEquals(listOf("fill=true", "fill=false", "align=${start.next().index}"), events)
        // Setting the fill from code reports nothing.
        view.setTextFillBackground(true)
        // There are still three events, because setTextFillBackground changes the state without
        // calling onFillToggled.
        assertEquals(3, events.size)
    }

    @Test
    fun typefaceTapsCycleAndWrapAround() {
        val view = toolbar()
        val fonts = listOf(
            FontItem("Sans", Typeface.SANS_SERIF),
            FontItem("Serif", Typeface.SERIF),
            FontItem("Mono", Typeface.MONOSPACE)
        )
        view.setTypefaces(fonts)
        val switcher = view.findViewById<TypefaceSwitcherView>(unnamed.R.id.ubk_typeface_switcher)
        // Setting the list selects the first font and reports it once; that report is the first of
        // the four events checked below.
        assertEquals("Sans", switcher.text.toString())

        switcher.performClick()
        switcher.performClick()
        // Two clicks step the index from 0 to 2, and a third click wraps it back to 0.
        assertEquals(2, view.currentTypefaceIndex)
        switcher.performClick()
        assertEquals(0, view.currentTypefaceIndex)
        assertEquals("Sans", switcher.text.toString())
        assertEquals(Typeface.SANS_SERIF, switcher.typeface)
        assertEquals(
            listOf(Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE, Typeface.SANS_SERIF).map { "font=$it" },
            events
        )
        // Changing the typeface leaves the alignment at its default.
        assertEquals(ConstraintGravity.getDefault(), view.currentTextAlignment)
    }
}
