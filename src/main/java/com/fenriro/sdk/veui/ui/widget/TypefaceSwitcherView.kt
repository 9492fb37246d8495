/*
 * Shows one font's name, drawn in that font, and moves to the next font on each tap, wrapping
 * after the last. Assigning the list restarts at the first entry, and each accepted index change
 * updates text and typeface before firing the callback.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import unnamed.FontItem

class TypefaceSwitcherView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val clickListener = OnClickListener {
        typefaceList.isEmpty().also {
            if (!it) {
                // This wraps around: with three fonts at index 2, (2 + 1) % 3 gives 0.
                setTypefaceIndex((currentTypefaceIndex + 1) % typefaceList.size)
            }
        }
    }

    var typefaceList = emptyList<FontItem>()
        set(value) {
            field = value
            if (value.isNotEmpty()) {
                setTypefaceIndex(0)
                visibility = View.VISIBLE
            } else {
                // -1 is out of range, so the text, typeface and index stay as they were, and only
                // the view is hidden.
                setTypefaceIndex(-1)
                visibility = View.INVISIBLE
            }
        }

    var currentTypefaceIndex = -1
        private set

    var onTypefaceChangedCallback: ((FontItem) -> Unit)? = null

    init {
        visibility = View.INVISIBLE
        setOnClickListener(clickListener)
    }

    fun selectTypeface(position: Int) {
        setTypefaceIndex(position)
    }

    private fun setTypefaceIndex(index: Int) {
        if (index in 0..typefaceList.lastIndex) {
            currentTypefaceIndex = index
            text = typefaceList[index].name
            typeface = typefaceList[index].typeface
            onTypefaceChangedCallback?.invoke(typefaceList[index])
        }
    }
}
