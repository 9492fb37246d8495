/*
 * One font of the text editor: its display name and the loaded typeface.
 */
package unnamed

import android.graphics.Typeface

data class FontItem(val name: String, val typeface: Typeface)
