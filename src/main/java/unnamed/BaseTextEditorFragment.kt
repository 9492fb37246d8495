/*
 * Runs a text-entry screen: an AutoSizeEditText whose alignment, color, shadow and typeface follow
 * an EditorTextActionsView toolbar and a paged color palette. setupViews wires the toolbar
 * callbacks, the palette and the input listeners once the view exists. Every color or alignment
 * change ends in updateTextLayout, which reapplies all visual settings at once. The overrides layoutResId,
 * insetsView, getOnKeyboardHeightChanged and getOnLayoutCallback hand KeyboardAwareFragment the
 * layout id, the actions bar, a margin callback and a height-capping callback. Subclasses supply
 * initialPosition, supportsAppearance and onDismissed, which markDismissed calls.
 */
package unnamed

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.viewpager.widget.ViewPager
import com.fenriro.sdk.veui.ui.KeyboardAwareFragment
import com.fenriro.sdk.veui.ui.ColorProvider
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import com.fenriro.sdk.veui.ui.widget.ViewPagerCircleIndicator
import org.koin.android.ext.android.inject

abstract class BaseTextEditorFragment : KeyboardAwareFragment() {

    /**
     * Set by markDismissed and never cleared, so ensureShown triggers onDismissed at most once,
     * while closeEditor calls markDismissed every time.
     */
    private var dismissed = false

    override val layoutResId = R.layout.bnb_fragment_video_editor_text

    /**
     * Caps the input's height at the gap from computeMaxTextHeight, which reads on-screen
     * positions and so gives meaningful values only after layout.
     */
    private val closeAction: () -> Unit = {
        getView()?.findViewById<AutoSizeEditText>(R.id.editorTextInputText)!!
            .maxTextHeight = computeMaxTextHeight()
    }

    /**
     * Takes a size in pixels and raises the page indicator by it through updateBottomMargin.
     */
    private val sizeChangeAction: (Int) -> Unit = {
        updateBottomMargin(it)
    }

    /**
     * A pixel dimension from resources, or 0 when the fragment has no context; computed once on
     * first use, with no locking.
     */
    private val density: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.bnb_pxe_text_shadow_blur_screen) ?: 0f
    }

    private val styleStore: ColorProvider by inject()

    /**
     * Shadow size for applyTextShadow: a quarter of the text size in pixels, so 48 px text gives
     * 12.
     */
    private fun measureTextSize(view: TextView) = view.textSize / 4

    /**
     * Built on first access; the starting page is initialPosition, or computeColumns when that is
     * -1. A click sets one color to the clicked value and derives the other with styleStore.resolveColor, the
     * toolbar's isTextFillBackground() choosing which is which, then redraws.
     */
    private val colorAdapter: ColorPagerAdapter by lazy {
        val position = if (initialPosition == -1) computeColumns() else initialPosition
        ColorPagerAdapter(styleStore.palette, position).apply {
            setOnItemClick {
                val text = getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!.isTextFillBackground()
                if (text) {
                    alternateColor = it
                    primaryColor = styleStore.resolveColor(it, false)
                } else {
                    primaryColor = it
                    alternateColor = styleStore.resolveColor(it, true)
                }
                updateTextLayout()
            }
        }
    }

    /**
     * Palette columns that fit across the screen, by integer division: width 1080, margin 24, item
     * width 40 and spacing 16 give (1080 - 48) / (80 + 16) = 10.
     */
    private fun computeColumns(): Int {
        return (resources.displayMetrics.widthPixels - resources.getDimensionPixelSize(R.dimen.bnb_pxe_text_color_wheel_margin) * 2) /
                (resources.getDimensionPixelSize(R.dimen.bnb_pxe_text_color_item_width) * 2 + resources.getDimensionPixelSize(
                    R.dimen.bnb_pxe_text_color_item_spacing
                ))
    }

    // Space left for the text between the actions bar and the color palette
    private fun computeMaxTextHeight(): Int {
        // Reused for both lookups; index 1 holds the on-screen y coordinate.
        val location = IntArray(2)
        getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!.getLocationOnScreen(location)
        // Upper limit: the actions bar's bottom edge plus the input's top margin, taken as 0 when
        // its params carry no margins.
        val top = location[1] + getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!.height +
                ((getView()?.findViewById<View>(R.id.editorTextInputText)!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        getView()?.findViewById<ViewPager>(R.id.editorTextColorViewPager)!!.getLocationOnScreen(location)
        // Palette top minus the input's bottom margin minus that limit; the result is negative
        // when the two overlap.
        return location[1] -
                ((getView()?.findViewById<View>(R.id.editorTextInputText)!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) -
                top
    }

    @Suppress("UNCHECKED_CAST")
    override val insetsView: Sequence<View>
        get() = sequenceOf(getView()?.findViewById<EditorTextActionsView>(R.id.textActions)) as Sequence<View>

    override fun getOnKeyboardHeightChanged(): (Int) -> Unit = sizeChangeAction

    override fun getOnLayoutCallback(): () -> Unit = closeAction

    protected abstract val initialPosition: Int

    /**
     * A color resource id, resolved with ContextCompat.getColor in updateTextLayout.
     */
    protected var primaryColor: Int = styleStore.defaultColor

    /**
     * Derived from the starting primaryColor, which is why it is declared after it.
     */
    protected var alternateColor: Int = styleStore.resolveColor(primaryColor, true)

    protected abstract val supportsAppearance: Boolean

    /**
     * The current input, or an empty string when the field's text is null.
     */
    protected val inputText: String
        get() = getView()?.findViewById<AutoSizeEditText>(R.id.editorTextInputText)!!.text?.toString() ?: ""

    /**
     * Runs markDismissed, and so onDismissed, only if the editor has not been dismissed yet.
     */
    fun ensureShown() {
        if (!dismissed) {
            markDismissed()
        }
    }

    /**
     * Reapplies everything in one pass: bias and gravity from the toolbar's current alignment,
     * text color, a shadow sized from the text, and the palette's marked color, alternateColor
     * when isTextFillBackground() is true and primaryColor otherwise.
     */
    protected fun updateTextLayout() {
        val editText: AutoSizeEditText =
            getView()?.findViewById<AutoSizeEditText>(R.id.editorTextInputText)!!
        editText.updateLayoutParams<ConstraintLayout.LayoutParams> {
            horizontalBias = getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!.currentTextAlignment.constraintBias
        }
        editText.gravity = getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!
            .currentTextAlignment.value
        editText.setTextColor(ContextCompat.getColor(editText.context, primaryColor))
        editText.applyTextShadow(alternateColor, density, measureTextSize(editText))
        colorAdapter.select(
            if (getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!.isTextFillBackground()) alternateColor else primaryColor
        )
    }

    /**
     * Marks dismissal before the back press, so onDismissed runs while the screen is still
     * present.
     */
    open fun closeEditor() {
        markDismissed()
        requireActivity().onBackPressed()
    }

    /**
     * Shows the keyboard for the input on every start; skipped when there is no context or
     * inputMethodManager yields null.
     */
    override fun onStart() {
        super.onStart()
        val context = context ?: return
        (context.getInputMethodManager() ?: return).showSoftInput(getView()?.findViewById<View>(R.id.editorTextInputText), 0)
    }

    /**
     * Hides the keyboard by the input's window token, the counterpart of onStart.
     */
    override fun onStop() {
        super.onStop()
        val context = context ?: return
        (context.getInputMethodManager()
            ?: return).hideSoftInputFromWindow(getView()?.findViewById<AutoSizeEditText>(R.id.editorTextInputText)!!.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Called from onViewCreated, so getView() returns the new view here.
     */
    private fun setupViews() {
        getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!.apply {
            actionCallback = object : EditorTextActionsView.ActionCallback {
                // Swaps color roles: turning fill on makes the old primary the alternate and
                // derives a new primary from it; turning it off does the reverse. Both end in
                // updateTextLayout.
                override fun onFillToggled(isFillActive: Boolean) {
                    if (isFillActive) {
                        alternateColor = primaryColor
                        primaryColor = styleStore.resolveColor(primaryColor, false)
                    } else {
                        primaryColor = alternateColor
                        alternateColor = styleStore.resolveColor(alternateColor, true)
                    }
                    updateTextLayout()
                }

                override fun onAlignmentChanged() {
                    updateTextLayout()
                }

                override fun onTextEdit() {
                    closeEditor()
                }

                override fun onTypefaceSelected(typeface: Typeface) {
                    getView()?.findViewById<AutoSizeEditText>(R.id.editorTextInputText)!!.setTypeface(typeface)
                }
            }
        }
        getView()?.findViewById<EditorTextActionsView>(R.id.textActions)!!
            .setSupportsAppearanceParams(supportsAppearance)
        // The palette and indicator are attached only when initialPosition is nonzero; -1 passes
        // and makes colorAdapter start at computeColumns.
        if (initialPosition != 0) {
            getView()?.findViewById<ViewPager>(R.id.editorTextColorViewPager)!!.adapter = colorAdapter
            getView()?.findViewById<ViewPagerCircleIndicator>(R.id.circleIndicator)!!
                .setViewPager(getView()?.findViewById<ViewPager>(R.id.editorTextColorViewPager)!!)
        }
        val editText: AutoSizeEditText =
            getView()?.findViewById<AutoSizeEditText>(R.id.editorTextInputText)!!
        // Closing the keyboard acts as a back press but skips markDismissed.
        editText.onKeyboardClose = {
            activity?.onBackPressed()
        }
        // The shadow depends on text size, so it is reapplied whenever auto-sizing changes it.
        editText.onTextSizeChanged = {
            editText.applyTextShadow(alternateColor, density, measureTextSize(editText))
        }
    }

    private fun markDismissed() {
        dismissed = true
        onDismissed()
    }

    protected abstract fun onDismissed()

    /**
     * Bottom margin is the base dimension plus size: a base of 16 px and a size of 300 give 316.
     */
    private fun updateBottomMargin(@Px size: Int) {
        val indicator = getView()?.findViewById<LinearLayout>(R.id.circleIndicator)!!
        val margin = indicator.context.resources.getDimensionPixelSize(R.dimen.bnb_pxe_text_actions_margin)
        indicator.setMargins(bottom = margin + size)
    }

    /**
     * The host tells the editor about a back press: it is marked dismissed, so onDismissed runs
     * before the host pops the screen.
     */
    fun onBackPressed() = markDismissed()
}
