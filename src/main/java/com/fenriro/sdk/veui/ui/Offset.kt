/*
 * Holds four integer insets, one for each side: top, bottom, left, right.
 */
package com.fenriro.sdk.veui.ui

data class Offset(val top: Int, val bottom: Int, val left: Int, val right: Int)
