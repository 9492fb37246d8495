/*
 * Lays out an image and a text caption in a LinearLayout, with the caption placed left of, right
 * of or below the image, or not shown. Attributes read at construction size the image, choose the
 * position and spacing, and style the caption's size, colour, font, shadow and optional marquee.
 * Positioning switches the orientation, reverses the child order when needed so the caption comes
 * first for LEFT, and pads the caption on the side that faces the image. The stored position also
 * decides caption visibility in setDescription, so the position must be set before the text for
 * the caption to appear.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import unnamed.R.id as ViewIds
import unnamed.R.layout as LayoutIds
import unnamed.R.styleable as Styleable

class TitledImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * The position starts as NONE; while it stays NONE, setDescription keeps the caption hidden.
     */
    private var descriptionPosition: DescriptionPosition = DescriptionPosition.NONE

    init {

        orientation = VERTICAL

        inflate(context, LayoutIds.titled_image_view, this)

        context.obtainStyledAttributes(attr, Styleable.TitledImageView).apply {

            // Parse sizes
            val imageWidth =
                getDimensionPixelOffset(Styleable.TitledImageView_imageWidth, 0)
            val imageHeight =
                getDimensionPixelOffset(Styleable.TitledImageView_imageHeight, 0)
            findViewById<AppCompatImageView>(ViewIds.titledImageImage).updateLayoutParams {
                width = imageWidth
                height = imageHeight
            }

            val iconSize = getDimensionPixelSize(Styleable.TitledImageView_iconSize, 0)
            // With no attribute, the current NONE id of 3 is used. fromId throws for any id
            // outside 0..3.
            val descriptionPosition = DescriptionPosition.fromId(
                getInt(
                    Styleable.TitledImageView_descriptionPosition,
                    this@TitledImageView.descriptionPosition.id
                )
            )
            updateDescriptionPosition(descriptionPosition, iconSize)

            // Description text and text style
            setDescription(getString(Styleable.TitledImageView_description).orEmpty())
            val descriptionSize =
                getDimensionPixelSize(Styleable.TitledImageView_descriptionSize, findViewById<TextView>(ViewIds.titledImageText).textSize.toInt())
            findViewById<TextView>(ViewIds.titledImageText).setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize.toFloat())
            // The caption colour falls back to white when no colour is given.
            val descriptionColor =
                getColorStateList(Styleable.TitledImageView_descriptionColor) ?: ColorStateList.valueOf(Color.WHITE)
            findViewById<TextView>(ViewIds.titledImageText).setTextColor(descriptionColor)
            val fontResId = getResourceId(Styleable.TitledImageView_descriptionFont, 0)
            if (fontResId != 0) {
                findViewById<TextView>(ViewIds.titledImageText).typeface = ResourcesCompat.getFont(context, fontResId)
            }
            val textShadow = getBoolean(Styleable.TitledImageView_descriptionShadow, false)
            if (textShadow) {
                findViewById<TextView>(ViewIds.titledImageText).setShadowLayer(2f, 1f, 1f, Color.parseColor("#4c000000"))
            }

            // Marquee scrolling needs a single line, MARQUEE ellipsizing and the view selected. A
            // repeat limit of -1 scrolls forever, and 16 px fading edges soften both ends.
            val textMarquee = getBoolean(Styleable.TitledImageView_descriptionMarquee, false)
            if (textMarquee) {
                findViewById<TextView>(ViewIds.titledImageText).apply {
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    marqueeRepeatLimit = -1
                    isHorizontalFadingEdgeEnabled = true
                    setFadingEdgeLength(16)
                    isSelected = true
                }
            }

            recycle()
        }
    }

    val description: CharSequence
        get() = findViewById<TextView>(ViewIds.titledImageText).text

    val imageView: ImageView
        get() = findViewById<AppCompatImageView>(ViewIds.titledImageImage)

    /**
     * The children are reordered only when the caption's current place differs from the wanted
     * one. Moving each child to the end, from the last index down to 0, reverses the list: [image,
     * text] stays [image, text] after index 1 moves, then becomes [text, image] after index 0
     * moves.
     */
    private fun updateChildOrder(reversed: Boolean) {

        val descriptionView = findViewById<TextView>(ViewIds.titledImageText)

        if ((reversed && getChildAt(0) != descriptionView) || (!reversed && getChildAt(0) == descriptionView)) {

            for (i in childCount - 1 downTo 0) {
                with(getChildAt(i)) {
                    removeViewAt(i)
                    addView(this)
                }
            }
        }
    }

    /**
     * @param paddingSize a value of padding applied opposite to the image view,
     * so there's some space between image and text
     */
    fun updateDescriptionPosition(
        descriptionPosition: DescriptionPosition,
        paddingSize: Int
    ) {

        this.descriptionPosition = descriptionPosition

        // LEFT and RIGHT go on to centre the image vertically below. BOTTOM returns early, so the
        // image keeps its earlier gravity, and NONE only stores the position.
        when (descriptionPosition) {
            DescriptionPosition.LEFT -> {
                orientation = HORIZONTAL
                updateChildOrder(true)
                findViewById<TextView>(ViewIds.titledImageText).setPadding(0, 0, paddingSize, 0)
            }

            DescriptionPosition.RIGHT -> {
                orientation = HORIZONTAL
                updateChildOrder(false)
                findViewById<TextView>(ViewIds.titledImageText).setPadding(paddingSize, 0, 0, 0)
            }

            DescriptionPosition.BOTTOM -> {
                orientation = VERTICAL
                updateChildOrder(false)
                findViewById<TextView>(ViewIds.titledImageText).setPadding(0, paddingSize, 0, 0)
                return
            }
            else -> return
        }

        findViewById<AppCompatImageView>(ViewIds.titledImageImage).updateLayoutParams<LayoutParams> {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Visibility comes from the stored position, so text set while the position is NONE stays
     * hidden, and an empty string always hides the caption.
     */
    fun setDescription(descriptionText: String) {
        findViewById<TextView>(ViewIds.titledImageText).isVisible =
            descriptionPosition != DescriptionPosition.NONE && descriptionText.isNotEmpty()
        findViewById<TextView>(ViewIds.titledImageText).text = descriptionText
    }

    fun setImageResource(@DrawableRes imageRes: Int) {
        findViewById<AppCompatImageView>(ViewIds.titledImageImage).setImageResource(imageRes)
    }

    enum class DescriptionPosition(val id: Int) {

        LEFT(0),
        BOTTOM(1),
        RIGHT(2),
        NONE(3);

        companion object {
            /**
             * This throws NoSuchElementException when no entry has the given id.
             */
            fun fromId(id: Int) = values().first { it.id == id }
        }
    }
}
