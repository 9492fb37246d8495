/*
 * Reads a resource array whose entries are themselves arrays of a font name and a font resource
 * id. Each entry that resolves becomes a FontItem, and every other entry is skipped.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.annotation.ArrayRes
import androidx.core.content.res.ResourcesCompat

internal object TypefaceExtractor {
    private fun loadTypeface(context: Context, typefaceResId: Int): FontItem? = try {
        context.resources.obtainTypedArray(typefaceResId).run {
            val fontName = getString(0)
            // The font is looked up only when index 0 holds a name, and index 1 falls back to 0
            // when it is absent.
            val typeface = fontName?.let {
                val fontId: Int = getResourceId(1, 0)
                ResourcesCompat.getFont(context, fontId)
            }
            val buf = if (fontName != null && typeface != null) {
                FontItem(fontName, typeface)
            } else {
                null
            }
            // The TypedArray is recycled before the result is returned, whether that result is a
            // FontItem or null.
            recycle()
            buf
        }
    } catch (e: Resources.NotFoundException) {
        Log.w(TAG, "Font name or typeface resource id not found")
        null
    }

    /**
     * Extract all correct typefaces from resources defined by [resourcesId]. Wrong resources entries will be ignored.
     *
     * @param resourcesId - resource id of resources array where elements are arrays contain font name and typeface resource id.
     */
    fun loadTypefaces(context: Context, @ArrayRes resourcesId: Int): List<FontItem> = try {
        context.resources.obtainTypedArray(resourcesId).run {
            ArrayList<FontItem>().also { typefaces ->
                repeat(length()) {
                    // Each element is the id of a nested array, and entries that give null are
                    // dropped.
                    loadTypeface(context, getResourceId(it, 0))?.let(typefaces::add)
                }
                recycle()
            }
        }
    } catch (e: Resources.NotFoundException) {
        // Only a missing outer array reaches this branch, because loadTypeface catches failures in
        // single entries itself.
        Log.w(TAG, "font resources array id not found")
        emptyList()
    }

    private const val TAG = "TypefaceExtractor"
}
