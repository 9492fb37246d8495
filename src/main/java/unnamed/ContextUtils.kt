/*
 * Extension helpers on Context for inflating a text popup, showing themed toasts, reading values
 * through theme attributes and checking runtime permissions. All toast calls share the top-level
 * lastToast reference, so each new toast cancels the one shown before it. The theme helpers first
 * resolve a theme attribute to a resource id with getThemeResourceId, then wrap the context in a
 * ContextThemeWrapper for that resource and read one styled attribute, falling back to the
 * caller's default.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import java.lang.ref.WeakReference

/**
 * Held weakly so this file never keeps a finished toast alive; once it is collected there is
 * nothing to cancel.
 */
private var lastToast: WeakReference<Toast>? = null

fun Context.getLayoutInflater(): LayoutInflater {
    return LayoutInflater.from(this)
}

fun Context.createTextPopup(@LayoutRes layoutSrc: Int, message: String): PopupWindow {
    val window = PopupWindow(this)

    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val popupView = LayoutInflater.from(this)
        .inflate(layoutSrc, null)
        .apply { findViewById<TextView>(R.id.popup_message).text = message }
    window.contentView = popupView
    window.isOutsideTouchable = true
    // Measuring with unspecified specs gives the content view a measured size before the window is
    // shown, free of any parent constraints.
    popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    return window
}

private fun Context.createToast(text: String, yOffset: Int): Toast {
    // The toast is built on the application context, while its text view uses this context wrapped
    // in the style that toastTextTheme resolves to.
    val toast = Toast(applicationContext)

    val textView =
        TextView(ContextThemeWrapper(this, getThemeResourceId(R.attr.toastTextTheme)))
            .apply { id = R.id.toast_text; this.text = text }
    toast.view = textView

    // Offsets add: with yOffset 20 and a toast_offset_y of 48 px the toast sits 68 px below the
    // top, horizontally centred.
    toast.setGravity(
        Gravity.CENTER_HORIZONTAL or Gravity.TOP,
        0,
        yOffset + this.resources.getDimensionPixelSize(R.dimen.toast_offset_y)
    )
    toast.duration = Toast.LENGTH_SHORT

    return toast
}

fun Context.showToastResource(@StringRes resourceId: Int, yOffset: Int = 0) {
    showToastText(getString(resourceId), yOffset)
}

fun Context.showToastText(text: String, yOffset: Int = 0) {
    val toast = createToast(text, yOffset)

    // Cancelling the previous toast before showing this one replaces it instead of letting toasts
    // queue up.
    lastToast?.get()?.cancel()

    lastToast = WeakReference(toast)
    toast.show()
}

fun Context.getThemeIntFromAttr(@AttrRes themeAttrId: Int, @AttrRes int: Int, defaultInt: Int): Int {
    return ContextThemeWrapper(this, getThemeResourceId(themeAttrId)).getThemeInt(int, defaultInt)
}

fun Context.getThemeDimensionFromAttr(
    @AttrRes themeAttrId: Int, @AttrRes dimenId: Int, defaultInt: Int
): Int {
    return getDimensionPixelSize(getThemeResourceId(themeAttrId), dimenId, defaultInt)
}

fun Context.getDimensionPixelSize(themeId: Int, dimenId: Int, defaultDimension: Int): Int {
    val values = ContextThemeWrapper(this, themeId).obtainStyledAttributes(intArrayOf(dimenId))

    // The value is read before recycle, since a recycled TypedArray must not be accessed again.
    return values.getDimensionPixelSize(0, defaultDimension).also { values.recycle() }
}

fun Context.getThemeInt(attribute: Int, defaultInt: Int): Int {
    val ta = obtainStyledAttributes(intArrayOf(attribute))

    return ta.getInt(0, defaultInt).also { ta.recycle() }
}

fun Context.getThemeResourceId(@AttrRes themeAttrId: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(themeAttrId, typedValue, true)
    // resourceId stays 0 when the attribute does not resolve to a resource.
    return typedValue.resourceId
}

val storagePermissions: Array<String> = run {
    val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        return@run permissions.plus(Manifest.permission.ACCESS_MEDIA_LOCATION)

    permissions
}

fun Context.hasAllPermissions(permissions: Array<String>): Boolean {
    // An empty array maps to an empty list, contains(false) is false, so the result is true.
    return !permissions
        .map { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        .contains(false)
}

@RequiresApi(23)
fun Activity.shouldShowAnyRationale(permissions: Array<String>): Boolean {
    // Activity.shouldShowRequestPermissionRationale exists from API 23 on; an empty array gives
    // false.
    return permissions
        .map { shouldShowRequestPermissionRationale(it) }
        .contains(true)
}
