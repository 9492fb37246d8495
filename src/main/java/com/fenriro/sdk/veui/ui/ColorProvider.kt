/*
 * Contract for supplying a color palette, a default color resource and theme-attribute color
 * resolution.
 */
package com.fenriro.sdk.veui.ui

import androidx.annotation.ColorRes

/**
 * [ColorProvider] supplies the color resources used by the UI.
 */
interface ColorProvider {

    val palette: List<Int>

    @get:ColorRes
    val defaultColor: Int

    @ColorRes
    fun resolveColor(@ColorRes themeAttr: Int, deepTheme: Boolean): Int
}
