/*
 * Stand-in for the restring library's string repository contract (not served): the texts that
 * replace the app's string resources, per locale and resource entry name.
 */
package unnamed

import java.util.Locale

interface StringRepository {
    fun getText(locale: Locale, key: String): CharSequence?
}
