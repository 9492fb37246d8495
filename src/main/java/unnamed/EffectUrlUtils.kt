/*
 * Names derived from an effect's download URL: the last path segment without query or extension.
 */
package unnamed

object EffectUrlUtils {
    fun fileNameFromUrl(url: String): String =
        url.substringBefore('?').trimEnd('/').substringAfterLast('/').substringBeforeLast('.')
}

/** The effect name for a download URL, the same as its file name. */
fun String.toEffectName(): String = EffectUrlUtils.fileNameFromUrl(this)
