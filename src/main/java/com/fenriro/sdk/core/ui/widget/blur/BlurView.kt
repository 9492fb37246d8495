/*
 * Stand-in for the SDK's blur overlay (a renderer of the screen behind it): it covers the view
 * below with a translucent dark scrim, so the picture and text shown over it stay readable.
 */
package com.fenriro.sdk.core.ui.widget.blur

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    init {
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0))
    }
}
