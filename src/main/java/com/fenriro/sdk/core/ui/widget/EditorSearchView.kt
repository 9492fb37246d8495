/*
 * A search field built from an inflated layout holding an EditText and a cancel TextView, styled
 * from XML attributes while it is constructed. Typing toggles the cancel button: it shows whenever
 * the field holds text, and tapping it empties the field through the text property, which fires
 * the watcher again and hides the button. The hint, focus listener, done action and debounced text
 * callbacks are all forwarded to the inner EditText. Inflation must come first in init, since
 * every later step finds the children by id.
 */
package com.fenriro.sdk.core.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import unnamed.R.id as ViewIds
import unnamed.R.layout as LayoutIds
import unnamed.R.style as StyleIds
import unnamed.R.styleable as StyleableIds
import unnamed.addTextChangedCallback
import unnamed.disablePaste
import unnamed.setTextAppearanceCompat

class EditorSearchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    init {
        inflate(context, LayoutIds.editor_search_view, this)

        // An attribute that is missing falls back to 0, which means no start icon, no background
        // resource and colour 0 for the tint and hint. The cancel text appearance instead falls
        // back to a default style.
        context.obtainStyledAttributes(attr, StyleableIds.EditorSearchView).run {
            findViewById<EditText>(ViewIds.editorSearchTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResourceId(StyleableIds.EditorSearchView_android_drawableStart, 0),
                0,
                0,
                0
            )

            findViewById<EditText>(ViewIds.editorSearchTextView).hint = getString(
                StyleableIds.EditorSearchView_android_hint
            ).orEmpty()

            val bgResId = getResourceId(
                StyleableIds.EditorSearchView_android_background,
                0
            )
            findViewById<EditText>(ViewIds.editorSearchTextView).setBackgroundResource(bgResId)

            val bgTintColor = getColor(
                StyleableIds.EditorSearchView_android_backgroundTint,
                0
            )
            findViewById<EditText>(ViewIds.editorSearchTextView).backgroundTintList =
                ColorStateList.valueOf(bgTintColor)

            val hintColor = getColor(
                StyleableIds.EditorSearchView_android_textColorHint,
                0
            )
            findViewById<EditText>(ViewIds.editorSearchTextView).setHintTextColor(hintColor)

            findViewById<TextView>(ViewIds.editorSearchCancelButton).text = getString(
                StyleableIds.EditorSearchView_editorSearchCancelText
            ).orEmpty()

            val cancelAppearance = getResourceId(
                StyleableIds.EditorSearchView_editorSearchCancelTextAppearance,
                StyleIds.EditorSearchView_CancelButton
            )
            findViewById<TextView>(ViewIds.editorSearchCancelButton).setTextAppearanceCompat(cancelAppearance)

            // A cursor drawable is applied only when the attribute resolves to a non-zero resource
            // id, so without it the platform cursor stays as it is.
            getResourceId(
                StyleableIds.EditorSearchView_android_textCursorDrawable,
                0
            ).takeIf {
                it != 0
            }?.run(
                ::setCursorDrawable
            )

            // The typed array is recycled only after its last read, because every value above is
            // taken from it.
            recycle()
        }

        findViewById<EditText>(ViewIds.editorSearchTextView).run {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    Unit

                // This runs after every edit, including the programmatic one from the text setter,
                // so the cancel button's visibility always follows whether the field is empty.
                override fun afterTextChanged(s: Editable?) {
                    this@EditorSearchView.findViewById<TextView>(ViewIds.editorSearchCancelButton).isVisible =
                        !s.isNullOrEmpty()
                }
            })
        }

        // Cancel empties the field through the text property, and the watcher above then hides the
        // button.
        findViewById<TextView>(ViewIds.editorSearchCancelButton).setOnClickListener(::clearText)

        findViewById<EditText>(ViewIds.editorSearchTextView).disablePaste()
    }

    /**
     * The clicked view is ignored; the parameter exists only to match the click-listener
     * signature.
     */
    private fun clearText(view: View) {
        text = ""
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private fun setCursorDrawable(@DrawableRes resId: Int) {
        // API 29 and later expose setTextCursorDrawable directly. Older versions write TextView's
        // private mCursorDrawableRes field by reflection, and runCatching swallows any failure
        // there, leaving the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById<EditText>(ViewIds.editorSearchTextView).setTextCursorDrawable(resId)
        } else {
            runCatching {
                with(TextView::class.java.getDeclaredField("mCursorDrawableRes")) {
                    isAccessible = true
                    set(findViewById<EditText>(ViewIds.editorSearchTextView), resId)
                }
            }
        }
    }

    /**
     * The focus listener getter and setter both act on the inner EditText, so listeners see the
     * focus changes of the text field.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return findViewById<EditText>(ViewIds.editorSearchTextView).onFocusChangeListener
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        findViewById<EditText>(ViewIds.editorSearchTextView).onFocusChangeListener = l
    }

    /**
     * Reading never yields null, because a null Editable becomes an empty string. Writing moves
     * the caret to the end: for example, setting "cat" puts the selection at index 3.
     */
    var text: String
        get() = findViewById<EditText>(ViewIds.editorSearchTextView).text?.toString().orEmpty()
        set(value) {
            findViewById<EditText>(ViewIds.editorSearchTextView).setText(value)
            findViewById<EditText>(ViewIds.editorSearchTextView).setSelection(value.length)
        }

    fun addDebouncedTextListener(debounceTime: Long, listener: (String) -> Unit) {
        findViewById<EditText>(ViewIds.editorSearchTextView).addTextChangedCallback(
            debounceTime,
            { listener(it) }
        )
    }

    fun setHint(hint: String) {
        findViewById<EditText>(ViewIds.editorSearchTextView).hint = hint
    }

    /**
     * This replaces any editor action listener set earlier on the field.
     */
    fun setOnDoneActionListener(listener: () -> Boolean) {
        findViewById<EditText>(ViewIds.editorSearchTextView).setOnEditorActionListener { _, actionId, _ ->
            onEditorDone(listener, actionId)
        }
    }

    private companion object {
        private fun onEditorDone(
            listener: () -> Boolean,
            actionId: Int
        ): Boolean {
            // Only the done action reaches the listener, and its result decides whether the event
            // counts as handled. Every other action is reported as handled without doing anything,
            // which suppresses the default IME behaviour for it.
            return when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    listener()
                }
                else -> true
            }
        }
    }
}
