/*
 * Sets a text appearance style on any API level, using the overload that takes a context below API
 * 23.
 */
package unnamed

import android.os.Build
import android.widget.TextView

import androidx.annotation.StyleRes

/**
 * Provide a method that can set textAppearance in all android versions
 */
fun TextView.setTextAppearanceCompat(@StyleRes resId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(resId)
    } else {
        setTextAppearance(context, resId)
    }
}
