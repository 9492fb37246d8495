/*
 * Small Context and Activity helpers that read a theme attribute as an on/off flag, fetch the
 * input method service, open this app's system details screen and look up a resource id by its
 * name and type.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes

internal fun Context.isThemeAttrEnabled(@AttrRes attr: Int): Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    // An attribute that fails to resolve leaves data at its default of 0, so it reads as false.
    return typedValue.data != 0
}

internal fun Context.getInputMethodManager(): InputMethodManager {
    return getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

internal fun Activity.openAppSettings() {
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.fromParts("package", packageName, null)
        startActivity(this)
    }
}

internal fun Context.getResourceId(name: String, type: String): Int? {
    return try {
        // getIdentifier gives ID_NULL (0) when nothing matches, which is turned into null.
        resources.getIdentifier(name, type, packageName)
            .takeIf { id -> id != Resources.ID_NULL }
    } catch (e: Resources.NotFoundException) {
        Log.w("Context", "Cannot get resource id by name = $type/$name")
        null
    }
}
