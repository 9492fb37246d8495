/*
 * Resource helpers on Context that build an android.resource URI from a resource ID, load a
 * drawable, and resolve a theme attribute to a resource ID. The first two catch
 * Resources.NotFoundException, log a warning and return Uri.EMPTY or null instead of throwing.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.buildResourceUri(resId: Int): Uri = try {
    Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(resources.getResourcePackageName(resId))
        .appendPath(resources.getResourceTypeName(resId))
        .appendPath(resources.getResourceEntryName(resId))
        .build()
} catch (e: Resources.NotFoundException) {
    Log.w("buildResourceUri", e)
    Uri.EMPTY
}

fun Context.getDrawableOrNull(@DrawableRes resId: Int): Drawable? = try {
    ContextCompat.getDrawable(this, resId)
} catch (e: Resources.NotFoundException) {
    Log.w("ContextEx", e)
    null
}

fun Context.resolveThemeAttributeResId(@AttrRes resId: Int): Int {
    val attrValue = TypedValue()
    // Passing true follows references, so resourceId is the final resource rather than another
    // attribute.
    theme.resolveAttribute(resId, attrValue, true)
    return attrValue.resourceId
}
