/*
 * A function object that wraps, in a MappedKeyValueStore, the extras that the given mapper
 * produces for a locale.
 */
package unnamed

import java.util.Locale

class LocaleMapper(
    private val mapper: (Locale) -> MutableMapExtras,
) : (Locale) -> MappedKeyValueStore<*, *> {
    override fun invoke(locale: Locale) = MappedKeyValueStore(mapper(locale))
}
