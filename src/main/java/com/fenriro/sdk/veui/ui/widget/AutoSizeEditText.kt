/*
 * Keeps an editable text field's font size within a set of configured sizes so the text fits a
 * maximum pixel height. Sizes come from an integer-array resource in sp, are converted to pixels
 * and are kept in ascending order. Once maxTextHeight is set, each size is paired with the number
 * of lines that fit at that size. Every user edit flows from the text watcher into
 * refreshTextSize, which either picks a fitting size through fitTextToHeight and
 * findFittingTextSize or puts back the text from before the edit when the field is already at the
 * smallest size and over the line limit. Typeface changes rebuild the size-to-lines table, because
 * line height depends on the font.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import androidx.annotation.Px
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import java.util.SortedMap
import unnamed.R.styleable as StyleableRes
import unnamed.disablePaste
import unnamed.alignmentOf
import unnamed.setTextSizeIfDiffers

/**
 * EditText with auto size text. Text size is selected by the number of lines
 * that fit into the max text height.
 */
class AutoSizeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * Set just before the view puts back its own text. While set, the watcher does not record that
     * text as lastText and does not resize again; onTextChanged clears it afterwards.
     */
    private var updating: Boolean = false


    /**
     * Called on KEYCODE_BACK key up before the IME handles it
     */
    var onKeyboardClose: () -> Unit = {}
    var onTextSizeChanged: () -> Unit = {}

    /**
     * Maximum text height in pixels. -1 means not yet set, and while it stays -1 no resizing
     * happens.
     */
    @Px
    private var maxHeight = -1
    /**
     * Keys are text sizes in pixels, in ascending order; values are the allowed line counts at
     * each size. Every value is -1 until a max height is set.
     */
    private var sizeToLinesMap: SortedMap<Float, Int> = sortedMapOf()
    /**
     * Scratch paint copied from the view's paint before each measurement, so trial sizes never
     * change the size the view draws with.
     */
    private val transformationPaint = TextPaint()
    /**
     * Text as it was before the latest edit that this view did not make itself; it is restored
     * when an edit overflows at the smallest size.
     */
    private var lastText = ""

    init {
        context.obtainStyledAttributes(attrs, StyleableRes.AutoSizeEditText)
            .let { a ->
                val sizeLinesSetId = a.getResourceId(
                    a.getIndex(StyleableRes.AutoSizeEditText_textSizes),
                    -1
                )

                try {
                    // Each integer in the array is an sp value; for example 20 becomes 40 px when
                    // the scaled density is 2. Values that convert to the same pixel size collapse
                    // into one key. A missing resource leaves the table empty.
                    sizeToLinesMap = a.resources.getIntArray(sizeLinesSetId)
                        .map {
                            Pair(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    it.toFloat(),
                                    a.resources.displayMetrics
                                ),
                                -1
                            )
                        }
                        .toMap()
                        .toSortedMap()
                } catch (nfe: Resources.NotFoundException) {
                    Log.w("AutoSizeText", nfe)

                    sizeToLinesMap = sortedMapOf()
                }
                a.recycle()
            }
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //we don't care about updates to view
            }

            override fun beforeTextChanged(
                string: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
                if (!updating) {
                    lastText = string.toString()
                }
            }

            override fun onTextChanged(
                string: CharSequence?,
                start: Int, before: Int, count: Int,
            ) {
                if (!updating) {
                    refreshTextSize()
                }
                // Reset on every change, so only the first change after setTextPreservingSelection
                // is skipped.
                updating = false
            }
        })

        disablePaste()
    }

    private fun measureLineCount(
        text: CharSequence,
        textSize: Float,
    ): Int {
        transformationPaint.set(paint)
        transformationPaint.textSize = textSize
        // paddings are subtracted only when the view spans the whole screen width

        val width =
            if (width == resources.displayMetrics.widthPixels) {
                width - paddingStart - paddingEnd
            } else {
                width
            }

        // The layout copies the view's own spacing, alignment, break, hyphenation, padding and
        // ellipsize settings so that its line count matches what the view would show at that size.
        // The builder is used from API 23 on.
        val layout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder.obtain(
                    text, 0, text.length, transformationPaint, width
                )
                    .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                    .setAlignment(alignmentOf())
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setIncludePad(includeFontPadding)
                    .setEllipsize(ellipsize)
                    .build()
            } else {
                //noinspection deprecation
                StaticLayout(
                    text,
                    0,
                    text.length,
                    transformationPaint,
                    width,
                    alignmentOf(),
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    includeFontPadding
                )
            }

        return layout.lineCount
    }

    private fun buildSizeToLinesMap(
        @Px
        maxHeight: Int,
    ): SortedMap<Float, Int> {
        // Recomputes the line limit of every configured size against the given height; the keys
        // stay the same.
        return sizeToLinesMap.mapValues {
            computeMaxLines(maxHeight, it.key)
        }.toSortedMap()
    }

    private fun computeMaxLines(
        @Px
        maxHeight: Int,
        textSize: Float,
    ): Int {
        transformationPaint.set(paint)
        transformationPaint.textSize = textSize
        // getFontMetricsInt fills the paint's metrics and returns the font's recommended line
        // spacing in pixels at the trial size.
        val lineHeight = transformationPaint.getFontMetricsInt(transformationPaint.fontMetricsInt)
        // The line limit is the height divided by the spaced line height, rounded down. With
        // a 48 px line, multiplier 1 and extra 0, a height of 300 px gives 6.25, so 6 lines; 330
        // px gives 6.875, so 6 lines.
        return (
            maxHeight.toDouble() / (lineHeight * lineSpacingMultiplier + lineSpacingExtra)
        )
            .toInt()
    }

    /**
     * Undoes the latest edit by restoring lastText and placing the cursor one character before the
     * previous selection end, which matches an edit that typed a single character.
     */
    private fun setTextPreservingSelection() {
        val selectionEnd = selectionEnd
        updating = true
        setText(lastText)
        setSelection((selectionEnd - 1).coerceIn(0, lastText.length))
    }

    private fun findFittingTextSize(
        text: CharSequence
    ): Float? {

        // Tries the largest configured size first and returns the first size whose measured line
        // count is within its limit, so the biggest fitting size wins.
        for (entry in sizeToLinesMap.entries.reversed()) {
            if (measureLineCount(text, entry.key) <= entry.value) {
                return entry.key
            }
        }

        // shrink below the smallest configured size until the text fits
        val minimalTextSize = 0.1f

        // lastKey is the largest configured size, so this search steps down from the top in 0.05
        // px steps and needs strictly fewer lines than the limit. The caller makes sure the table
        // is not empty, because lastKey throws on an empty map.
        var size = sizeToLinesMap.lastKey()

        while (size >= minimalTextSize) {

            val linesCount = measureLineCount(text, size)
            val maxLines = computeMaxLines(
                maxHeight,
                size
            )

            if (linesCount < maxLines) {
                return size
            } else {
                size -= 0.05f
            }
        }

        // Reached only when no step down to 0.1 px passes the strict check.
        return minimalTextSize
    }

    private fun refreshTextSize() {
        val text = text
        if (sizeToLinesMap == null || text == null) {
            return
        }

        // At the smallest configured size the view can only grow or refuse input. Fewer lines than
        // allowed lets fitTextToHeight look for a larger size, more lines than allowed reverts the
        // edit, and exactly the limit keeps everything as it is. Any other current size goes
        // straight to a new fit.
        if (sizeToLinesMap.isNotEmpty() && textSize == sizeToLinesMap.firstKey()) {
            if (sizeToLinesMap.containsKey(textSize)) {
                if (lineCount < sizeToLinesMap.getValue(textSize)) {
                    fitTextToHeight(text)

                    return
                }
            }

            if (sizeToLinesMap.containsKey(textSize)) {
                if (lineCount > sizeToLinesMap.getValue(textSize)) {
                    setTextPreservingSelection()
                    return
                }
            }
        } else {
            fitTextToHeight(text)
        }
    }

    private fun fitTextToHeight(text: CharSequence) {
        // Without a height or a size table there is nothing to fit against.
        if (this.maxHeight == -1) {
            return
        }
        if (sizeToLinesMap.isEmpty()) {
            return
        }

        val targetTextSize = findFittingTextSize(text)

        if (targetTextSize != null) {
            setTextSizeIfDiffers(targetTextSize)
        } else {
            // Falls back to the smallest configured size and queues another refresh on the view's
            // message queue.
            val initialTextSize = sizeToLinesMap.firstKey()

            setTextSizeIfDiffers(initialTextSize)

            // retry later on the UI thread
            post(::refreshTextSize)
        }
    }

    /**
     * Get max text height
     */
    var maxTextHeight: Int
        @Px
        get() = maxHeight
        /**
         * Set max text layout height
         */
        set(@Px value) {
            // Setting -1 or the current value does nothing, so the height can never go back to
            // unset. A new height rebuilds every line limit and refits the text.
            if (maxHeight != value && value != -1) {
                maxHeight = value
                sizeToLinesMap = buildSizeToLinesMap(value)
                refreshTextSize()
            }
        }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-up of Back is consumed, so the IME never gets it and the callback runs once
        // per press. The key-down still goes to super.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onKeyboardClose()
            return true
        }

        return super.onKeyPreIme(keyCode, event)
    }

    override fun setTextSize(unit: Int, size: Float) {
        // Fires after every call to this overload, whatever the unit.
        super.setTextSize(unit, size)
        onTextSizeChanged()
    }

    /**
     * @see [TextView.setTypeface]
     */
    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        // This can run from the superclass constructor before Kotlin has initialized this class's
        // properties, when the table still holds null despite its type.
        if (sizeToLinesMap == null) {
            return
        }

        // Font metrics change with the typeface, so the line limits are recomputed, but only once
        // a height is known.
        if (maxHeight != -1) {
            sizeToLinesMap = buildSizeToLinesMap(maxHeight)
            refreshTextSize()
        }
    }

}
