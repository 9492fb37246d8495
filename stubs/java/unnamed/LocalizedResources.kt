/*
 * Stand-in for the restring library's resources wrapper (not served): string lookups answer with
 * the repository's text for the current locale and the resource's entry name, and fall back to the
 * wrapped resources when the repository has none; everything else is the wrapped resources'.
 */
package unnamed

import android.content.Context
import android.content.res.Resources

@Suppress("DEPRECATION")
class LocalizedResources(
    private val baseResources: Resources,
    private val stringRepository: StringRepository,
    context: Context
) : Resources(baseResources.assets, baseResources.displayMetrics, baseResources.configuration) {

    private fun repositoryText(id: Int): CharSequence? {
        val key = try {
            baseResources.getResourceEntryName(id)
        } catch (e: NotFoundException) {
            return null
        }
        return stringRepository.getText(baseResources.configuration.locales[0], key)
    }

    override fun getText(id: Int): CharSequence = repositoryText(id) ?: baseResources.getText(id)

    override fun getText(id: Int, def: CharSequence?): CharSequence? = repositoryText(id) ?: baseResources.getText(id, def)

    override fun getString(id: Int): String = getText(id).toString()

    override fun getString(id: Int, vararg formatArgs: Any?): String =
        String.format(baseResources.configuration.locales[0], getString(id), *formatArgs)
}
