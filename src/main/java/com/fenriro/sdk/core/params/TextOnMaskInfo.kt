/*
 * Holds a masked area name, its text and a packed ARGB color.
 */
package com.fenriro.sdk.core.params

data class TextOnMaskInfo (val area: String, val text: String,
                           val color: Int)
