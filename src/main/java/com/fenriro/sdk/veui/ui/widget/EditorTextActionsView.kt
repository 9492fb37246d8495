/*
 * Provides a text-editing toolbar whose edit, alignment and fill buttons and typeface switcher
 * report user actions through one optional ActionCallback. It builds two icon tables from styled
 * attributes at construction time, and refreshIcons picks from them using the current fill flag
 * and alignment index. User clicks change that state, notify the callback and redraw the icons.
 * The public setters change state and icons without calling the callback.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.fenriro.sdk.veui.ui.ConstraintGravity
import unnamed.FontItem
import unnamed.R.id as IdRes
import unnamed.IntDefaultRes
import unnamed.LayoutRes
import unnamed.R.styleable as StyleableRes
import unnamed.toInt

class EditorTextActionsView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {
    interface ActionCallback {
        fun onTextEdit()
        fun onFillToggled(enabled: Boolean)
        fun onAlignmentChanged()
        fun onTypefaceSelected(typeface: Typeface)
    }

    /**
     * Every call goes through a safe call, so with no callback set the clicks still update the
     * state and icons but report nothing.
     */
    var actionCallback: ActionCallback? = null
    private var textFillBackground: Boolean = false
    /**
     * refreshIcons uses the index of this value directly into the three-entry alignmentIcons, so
     * every ConstraintGravity index must be 0, 1 or 2.
     */
    var currentTextAlignment: ConstraintGravity = ConstraintGravity.getDefault()
        set(value) {
            field = value
            refreshIcons()
        }

    /**
     * Two entries, with the fill_off attribute at 0 and fill_on at 1; refreshIcons picks one with
     * textFillBackground.toInt(). Attributes that are absent become IntDefaultRes.NO_ID.
     */
    private val fillIcons: IntArray
    private val alignmentIcons: IntArray

    /**
     * The layout is inflated first because setupListeners and refreshIcons find children by id.
     * Both icon arrays are read before setupListeners because it ends by calling refreshIcons,
     * which reads them.
     */
    init {
        inflate(context, LayoutRes.ubk_editor_text_actions_view, this)
        with(context.obtainStyledAttributes(attr, StyleableRes.ubk_EditorTextActionsView)) {
            fillIcons = intArrayOf(
                getResourceId(
                    StyleableRes.ubk_EditorTextActionsView_ubk_fill_off_icon,
                    IntDefaultRes.NO_ID
                ), getResourceId(
                    StyleableRes.ubk_EditorTextActionsView_ubk_fill_on_icon,
                    IntDefaultRes.NO_ID
                )
            )
            alignmentIcons = intArrayOf(
                getResourceId(
                    StyleableRes.ubk_EditorTextActionsView_ubk_alignment_left_icon,
                    IntDefaultRes.NO_ID
                ),
                getResourceId(
                    StyleableRes.ubk_EditorTextActionsView_ubk_alignment_center_icon,
                    IntDefaultRes.NO_ID
                ),
                getResourceId(
                    StyleableRes.ubk_EditorTextActionsView_ubk_alignment_right_icon,
                    IntDefaultRes.NO_ID
                )
            )
            // Returns the TypedArray once both icon tables are copied out; the arrays keep plain
            // resource ids, so they stay valid afterward.
            recycle()
        }
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<TextView>(IdRes.ubk_tv_action_edit).setOnClickListener(::onEditClick)
        findViewById<ImageView>(IdRes.ubk_iv_action_alignment).setOnClickListener(::onAlignmentClick)
        findViewById<ImageView>(IdRes.ubk_iv_action_fill).setOnClickListener(::onFillClick)
        findViewById<TypefaceSwitcherView>(IdRes.ubk_typeface_switcher).apply {
            onTypefaceChangedCallback = {
                actionCallback?.onTypefaceSelected(it.typeface)
            }
        }

        // Makes the icons match the initial state (fill off, default alignment) before any click.
        refreshIcons()
    }

    private fun onEditClick(view: View) {
        actionCallback?.onTextEdit()
    }

    /**
     * The callback gets no argument, so a listener must read currentTextAlignment, which is
     * already advanced when the call comes.
     */
    private fun onAlignmentClick(view: View) {
        currentTextAlignment = currentTextAlignment.next()
        actionCallback?.onAlignmentChanged()
        refreshIcons()
    }

    /**
     * The flag is flipped through the public setter, and the callback receives the new value, e.g.
     * false becomes true and onFillToggled(true) is called.
     */
    private fun onFillClick(view: View) {
        setTextFillBackground(!isTextFillBackground())
        actionCallback?.onFillToggled(isTextFillBackground())
        refreshIcons()
    }

    private fun refreshIcons() {
        findViewById<ImageView>(IdRes.ubk_iv_action_fill).setImageResource(
            fillIcons[textFillBackground.toInt()]
        )
        findViewById<ImageView>(IdRes.ubk_iv_action_alignment).setImageResource(
            alignmentIcons[currentTextAlignment.index]
        )
    }

    val currentTypefaceIndex: Int
        get() {
            return findViewById<TypefaceSwitcherView>(IdRes.ubk_typeface_switcher).currentTypefaceIndex
        }

    fun isTextFillBackground(): Boolean {
        return textFillBackground
    }

    fun selectTypeface(index: Int) {
        findViewById<TypefaceSwitcherView>(IdRes.ubk_typeface_switcher).selectTypeface(index)
    }

    /**
     * Hiding the Group with GONE hides every view it references together.
     */
    fun setSupportsAppearanceParams(supportsAppearanceParams: Boolean) {
        findViewById<Group>(IdRes.editorTextAppearanceParamsGroup).apply {
            visibility = if (supportsAppearanceParams) View.VISIBLE else View.GONE
        }
    }

    /**
     * Used for programmatic state: unlike onFillClick, it never calls actionCallback.
     */
    fun setTextFillBackground(fill: Boolean) {
        textFillBackground = fill
        refreshIcons()
    }

    fun setTypefaces(typefaces: List<FontItem>) {
        findViewById<TypefaceSwitcherView>(IdRes.ubk_typeface_switcher).typefaceList = typefaces
    }
}
