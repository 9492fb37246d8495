/*
 * Shows one checkable AR effect as a rounded preview image with an icon and an optional title, all
 * set up from XML attributes. init inflates the layout, reads scales, border, icon, margins,
 * placement and text styles, then rewires the bottom constraints through applyPlacement. setEffect
 * stores the effect and refreshes the border, title text and style through updateState.
 * animateScale then scales only the preview image toward the checked or base scale. setEffect must
 * run before getEffect or animateScale, because the effect is lateinit.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import unnamed.CheckableArEffect
import unnamed.R.drawable as DrawableIds
import unnamed.R.layout as LayoutIds
import unnamed.R.styleable as ResourceIds3
import unnamed.R.style as StyleIds
import unnamed.R.id as ViewIds
import unnamed.setMargins
import unnamed.setTextAppearanceCompat

class CheckableArEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * These are the targets for animateScale; the attribute defaults are 1.2 when selected and 1.0
     * otherwise.
     */
    private val selectedScale: Float
    private val baseScale: Float

    private val placement: Placement

    private val defaultTextStyle: Int
    private val selectedTextStyle: Int

    private lateinit var checkableArEffect: CheckableArEffect

    init {
        inflate(context, LayoutIds.checkableEffect, this)

        var array = context.obtainStyledAttributes(attrs, ResourceIds3.CheckableEffectView)

        selectedScale = array.getFloat(ResourceIds3.CheckableEffectView_selectedScale, 1.2f)
        baseScale = array.getFloat(ResourceIds3.CheckableEffectView_baseScale, 1.0f)

        val cornerRadius = array.getDimension(ResourceIds3.CheckableEffectView_cornerRadius, 0f)

        findViewById<BorderedImageView>(ViewIds.effectImageView).cornerRadius = cornerRadius

        val borderId = array.getResourceId(ResourceIds3.CheckableEffectView_borderDrawable, 0)
        findViewById<BorderedImageView>(ViewIds.effectImageView).setBorderDrawable(borderId)

        // If the attribute is absent, a default icon resource is used.
        val iconResId = array.getResourceId(ResourceIds3.CheckableEffectView_effectIcon, DrawableIds.effectIconDefault)
        findViewById<ImageView>(ViewIds.effectIconView).setImageResource(iconResId)

        // The margin attribute sets the image margins and the outer margin in applyPlacement,
        // while spacing is the gap between image and title.
        val topMargin = array.getDimensionPixelOffset(ResourceIds3.CheckableEffectView_margin, 0)
        val bottomMargin = array.getDimensionPixelOffset(ResourceIds3.CheckableEffectView_spacing, 0)

        findViewById<BorderedImageView>(ViewIds.effectImageView).setMargins(
            topMargin,
            topMargin,
            topMargin,
        )

        // first throws NoSuchElementException for any value other than 0, 1 or 2; without the
        // attribute, NONE is used.
        placement =
            Placement.fromId(array.getInt(ResourceIds3.CheckableEffectView_placement, Placement.NONE.id))

        applyPlacement(placement, topMargin, bottomMargin)

        findViewById<TextView>(ViewIds.effectTitleView).visibility =
            if (placement != Placement.NONE) View.VISIBLE else View.GONE

        defaultTextStyle = array.getResourceId(ResourceIds3.CheckableEffectView_textAppearance, StyleIds.effectTitleDefault)
        selectedTextStyle = array.getResourceId(ResourceIds3.CheckableEffectView_selectedTextStyle, StyleIds.effectTitleSelected)

        array.recycle()

        // This lets the enlarged preview image draw beyond this layout's bounds instead of being
        // cut off.
        clipChildren = false
    }

    private fun updateState() {
        // An uncheckable effect never shows the border or the selected text style, even when it is
        // checked.
        findViewById<BorderedImageView>(ViewIds.effectImageView).drawBorder =
            checkableArEffect.isChecked && !checkableArEffect.effect.isDefault

        findViewById<TextView>(ViewIds.effectTitleView).apply {
            text = checkableArEffect.effect.name
            setTextAppearanceCompat(if (checkableArEffect.isChecked && !checkableArEffect.effect.isDefault) selectedTextStyle else defaultTextStyle)
        }

        // This resets the container's own scale, while animateScale scales the image view, so the
        // two scales multiply.
        scaleX = baseScale
        scaleY = baseScale
    }

    private fun applyPlacement(
        placement: Placement,
        margin: Int,
        spacing: Int
    ) {
        ConstraintSet().apply {
            // Cloning keeps the inflated layout's constraints, so only the bottom edges changed
            // below differ.
            clone(this@CheckableArEffectView)

            when (placement) {
                // The image sits spacing above the title, and the title is pinned to the parent
                // bottom with margin as bottom padding. If the title is gone, the gone margin
                // keeps margin under the image. With margin 8 and spacing 4, the gap is 4 px above
                // the title and 8 px below its text.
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

                    setGoneMargin(
                        findViewById<BorderedImageView>(ViewIds.effectImageView).id,
                        ConstraintSet.BOTTOM,
                        margin
                    )
                }

                // The title overlaps the preview, with its bottom spacing above the image bottom,
                // which in turn sits margin above the parent bottom.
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

                // Only the image is pinned here; the title is hidden by init and by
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
        }.applyTo(this)
    }

    fun animateScale() {
        // Animates the image view, not this layout, over 200 ms toward selectedScale or baseScale.
        val scale = if (checkableArEffect.isChecked && !checkableArEffect.effect.isDefault) selectedScale else baseScale

        findViewById<BorderedImageView>(ViewIds.effectImageView).animate().apply {
            scaleX(scale)
            scaleY(scale)
            duration = 200
        }.start()
    }

    fun getEffect() = checkableArEffect

    fun setEffect(newEffect: CheckableArEffect) {
        // A different effect (a recycled view) also resets the image view's scale; the same effect
        // keeps it, so animateScale animates from where it is.
        val isNewEffect = !::checkableArEffect.isInitialized || checkableArEffect.effect != newEffect.effect
        checkableArEffect = newEffect
        updateState()
        if (isNewEffect) {
            findViewById<BorderedImageView>(ViewIds.effectImageView).apply {
                animate().cancel()
                scaleX = baseScale
                scaleY = baseScale
            }
        }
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
