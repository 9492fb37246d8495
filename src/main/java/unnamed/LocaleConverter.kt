/*
 * Converts between Locale and its language-tag string form with Locale.forLanguageTag and toLanguageTag.
 */
package unnamed

import java.util.Locale

object LocaleConverter : Serializer<Locale, String> {

    override fun deserialize(value: String): Locale = Locale.forLanguageTag(value)

    override fun serialize(value: Locale): String = value.toLanguageTag()
}
