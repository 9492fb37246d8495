/*
 * Shows one checkable effect as a rounded preview image with an optional title, set up from XML
 * attributes. It is laid out the same way as CheckableArEffectView but sets no icon and doesn't
 * toggle the border. init inflates the layout, reads scales, border, margins, placement and text
 * styles, and rewires the bottom constraints in applyPlacement. setEffect stores the effect and
 * refreshes the title text and style, and animateScale then scales the whole view. setEffect must
 * run before getEffect or animateScale, since the effect is lateinit.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import unnamed.CheckableEffect
import unnamed.R.layout as LayoutIds
import unnamed.R.styleable as ResourceIds3
import unnamed.R.style as StyleIds
import unnamed.R.id as ViewIds
import unnamed.setMargins
import unnamed.setTextAppearanceCompat

class CheckableEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * The attribute defaults are 1.2 for the selected scale and 1.0 for the base scale.
     */
    private val selectedScale: Float
    private val baseScale: Float

    private val placement: Placement

    private val defaultTextStyle: Int
    private val selectedTextStyle: Int

    private lateinit var checkableEffect: CheckableEffect

    init {
        inflate(context, LayoutIds.checkableEffect, this)

        var attributes = context.obtainStyledAttributes(attrs, ResourceIds3.CheckableEffectView)

        selectedScale = attributes.getFloat(ResourceIds3.CheckableEffectView_selectedScale, 1.2f)
        baseScale = attributes.getFloat(ResourceIds3.CheckableEffectView_baseScale, 1.0f)

        val cornerRadius = attributes.getDimension(ResourceIds3.CheckableEffectView_cornerRadius, 0f)

        findViewById<BorderedImageView>(ViewIds.effectImageView).cornerRadius = cornerRadius

        val borderId = attributes.getResourceId(ResourceIds3.CheckableEffectView_borderDrawable, 0)
        findViewById<BorderedImageView>(ViewIds.effectImageView).setBorderDrawable(borderId)

        // The margin attribute sets the image margins and the outer margin in applyPlacement,
        // while spacing is the gap between image and title.
        val topMargin = attributes.getDimensionPixelOffset(ResourceIds3.CheckableEffectView_margin, 0)
        val bottomMargin = attributes.getDimensionPixelOffset(ResourceIds3.CheckableEffectView_spacing, 0)

        findViewById<BorderedImageView>(ViewIds.effectImageView).setMargins(
            topMargin,
            topMargin,
            topMargin,
        )

        // first throws NoSuchElementException for any value other than 0, 1 or 2; without the
        // attribute, NONE is used.
        placement =
            Placement.fromId(attributes.getInt(ResourceIds3.CheckableEffectView_placement, Placement.NONE.id))

        applyPlacement(placement, topMargin, bottomMargin)

        findViewById<TextView>(ViewIds.effectTitleView).visibility =
            if (placement != Placement.NONE) View.VISIBLE else View.GONE

        defaultTextStyle =
            attributes.getResourceId(ResourceIds3.CheckableEffectView_textAppearance, StyleIds.effectTitleDefault)
        selectedTextStyle = attributes.getResourceId(ResourceIds3.CheckableEffectView_selectedTextStyle, StyleIds.effectTitleSelected)

        attributes.recycle()

        // This lets children draw outside this layout's bounds instead of being clipped.
        clipChildren = false
    }

    private fun updateState() {
        findViewById<TextView>(ViewIds.effectTitleView).apply {
            text = checkableEffect.effect.title
            // Selection depends only on isChecked, and drawBorder on the image is left unchanged
            // here; getEffectImage exposes that image view.
            setTextAppearanceCompat(if (checkableEffect.checked) selectedTextStyle else defaultTextStyle)
        }

        // This resets the same scale that animateScale animates, so a new effect starts at
        // baseScale without any animation.
        scaleX = baseScale
        scaleY = baseScale
    }

    private fun applyPlacement(
        placement: Placement,
        margin: Int,
        spacing: Int
    ) {
        ConstraintSet().run {
            // Cloning keeps the inflated layout's constraints, so only the bottom edges changed
            // below differ.
            clone(this@CheckableEffectView)

            when (placement) {
                // The image sits spacing above the title, and the title is pinned to the parent
                // bottom with margin as bottom padding. The gone margin keeps margin under the
                // image when the title is gone. With margin 8 and spacing 4, that gives a 4 px gap
                // above the title and 8 px below it.
                Placement.BELOW_PREVIEW -> {
                    connect(
                        findViewById<BorderedImageView>(ViewIds.effectImageView).id,
                        ConstraintSet.BOTTOM,
                        findViewById<TextView>(ViewIds.effectTitleView).id,
                        ConstraintSet.TOP,
                        spacing
                    )

                    connect(
                        findViewById<TextView>(ViewIds.effectTitleView).id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )

                    findViewById<TextView>(ViewIds.effectTitleView).apply {
                        setPadding(paddingLeft, paddingTop, paddingRight, margin)
                    }

                    setGoneMargin(findViewById<BorderedImageView>(ViewIds.effectImageView).id, ConstraintSet.BOTTOM, margin)
                }

                // The title overlaps the preview, with its bottom spacing above the image bottom,
                // which sits margin above the parent bottom.
                Placement.ON_PREVIEW -> {
                    connect(
                        findViewById<BorderedImageView>(ViewIds.effectImageView).id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        margin
                    )

                    connect(
                        findViewById<TextView>(ViewIds.effectTitleView).id,
                        ConstraintSet.BOTTOM,
                        findViewById<BorderedImageView>(ViewIds.effectImageView).id,
                        ConstraintSet.BOTTOM,
                        spacing
                    )
                }

                // Only the image is pinned here; the title stays hidden through init and
                // setTitleVisible.
                Placement.NONE -> {
                    connect(
                        findViewById<BorderedImageView>(ViewIds.effectImageView).id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        margin
                    )
                }
            }

            // This commits the edited copy of the constraints back to this layout.
            applyTo(this@CheckableEffectView)
        }
    }

    fun animateScale() {
        val scale = if (checkableEffect.checked) selectedScale else baseScale

        // Animates this whole layout over 200 ms, so the title scales together with the image.
        animate().apply {
            scaleX(scale)
            scaleY(scale)
            duration = 200
        }.start()
    }

    fun getEffect() = checkableEffect

    fun getEffectImage(): BorderedImageView  = findViewById(ViewIds.effectImageView)

    fun setEffect(newEffect: CheckableEffect) {
        checkableEffect = newEffect
        updateState()
    }

    /**
     * With NONE placement the title stays hidden whatever visible is.
     */
    fun setTitleVisible(visible: Boolean) {
        findViewById<TextView>(ViewIds.effectTitleView).visibility =
            if (visible && placement != Placement.NONE) View.VISIBLE else View.GONE
    }

    /**
     * The ids match the integer values of the placement attribute read in init.
     */
    enum class Placement(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {

            fun fromId(id: Int): Placement {
                return values().first { it.id == id }
            }
        }
    }
}
