/*
 * Displays a gallery thumbnail whose border and scale show whether its GalleryResource is
 * selected. Construction inflates the layout and reads scales and padding from the
 * CheckableEffectView attributes. setResource stores the resource and resets the view to the
 * unselected scale; animateScale then moves it to the matching scale. setResource must run first,
 * or the lateinit resource throws.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.ViewClicks
import com.fenriro.sdk.core.ui.widget.BorderedImageView

class CheckableThumbView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {
    private val selectedScale: Float
    private val unselectedScale: Float

    init {
        LayoutInflater.from(context).inflate(R.layout.view_checkable_thumb, this)
        context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView).apply {
            // Defaults: 1.2 when selected, 1 otherwise.
            selectedScale = getFloat(R.styleable.CheckableEffectView_selectedScale, 1.2f)
            unselectedScale = getFloat(R.styleable.CheckableEffectView_unselectedScale, 1f)
            val thumbPadding = getDimensionPixelOffset(
                R.styleable.CheckableEffectView_thumbPadding, 0
            )
            // Applies the same thumbPadding to all four sides of the thumbnail image.
            ViewClicks.setTouchPadding(
                findViewById(R.id.thumbImageView),
                thumbPadding,
                thumbPadding,
                thumbPadding,
                thumbPadding
            )
            // The attributes are recycled only after every value has been read.
            recycle()
        }
        // let children draw outside the view bounds
        clipChildren = false
    }

    private lateinit var galleryResource: GalleryResource

    private fun updateBorder() {
        // Scale is reset without animation even for a selected resource, so animateScale can grow
        // it from unselectedScale.
        findViewById<BorderedImageView>(R.id.thumbImageView).drawBorder = galleryResource.isSelected
        scaleX = unselectedScale
        scaleY = unselectedScale
    }

    fun animateScale() {
        // Example with defaults: a selected resource animates from 1 to 1.2 over 200 ms; an
        // unselected one stays at 1.
        animate()
            .scaleX(if (galleryResource.isSelected) selectedScale else unselectedScale)
            .scaleY(if (galleryResource.isSelected) selectedScale else unselectedScale)
            .setDuration(200)
            .start()
    }

    fun setResource(newEffect: GalleryResource) {
        galleryResource = newEffect
        updateBorder()
    }
}
