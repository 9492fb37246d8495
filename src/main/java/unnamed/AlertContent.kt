/*
 * The title of a confirmation dialog and the drawable shown above it; an iconRes of 0 shows none.
 */
package unnamed

import androidx.annotation.DrawableRes

data class AlertContent(
    val title: String,
    @DrawableRes val iconRes: Int
)
