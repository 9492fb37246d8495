/*
 * Converts between Locale and its string form by delegating both directions to LocaleFormat.
 */
package unnamed

import java.util.Locale

object LocaleConverter : ValueConverter<Locale, String> {

    override fun deserialize(value: String): Locale = LocaleFormat.parse(value)

    override fun serialize(value: Locale): String = LocaleFormat.format(value)
}
