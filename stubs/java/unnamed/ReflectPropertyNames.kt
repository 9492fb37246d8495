/*
 * Stand-in for the accessor-name helpers of Kotlin reflection (internal to kotlin-reflect) that the
 * property-name piece in `unnamed` calls: which JVM method names are getters and setters, the smart
 * decapitalization of an accessor's rest, and the built-in properties whose JVM getters have special names.
 */
package unnamed

object JvmAbi {
    fun isGetterName(name: String): Boolean = name.startsWith("get") || name.startsWith("is")

    fun isSetterName(name: String): Boolean = name.startsWith("set")
}

object CapitalizeDecapitalize {
    /**
     * Lowercases the leading capital, or a leading run of capitals except the one that starts the next
     * word: "Name" gives "name", "URLPath" gives "urlPath", "URL" gives "url".
     */
    fun decapitalizeSmartForCompiler(string: String, asciiOnly: Boolean): String {
        fun upper(i: Int) = string[i].let { if (asciiOnly) it in 'A'..'Z' else it.isUpperCase() }
        fun lower(s: String) = if (asciiOnly) s.map { if (it in 'A'..'Z') it + 32 else it }.joinToString("") else s.lowercase()
        if (string.isEmpty() || !upper(0)) return string
        if (string.length == 1 || !upper(1)) return lower(string.substring(0, 1)) + string.substring(1)
        val firstLower = string.indices.firstOrNull { !upper(it) } ?: return lower(string)
        return lower(string.substring(0, firstLower - 1)) + string.substring(firstLower - 1)
    }
}

object BuiltinSpecialProperties {
    /** Special JVM getter names of built-in properties, with the properties they read. */
    private val propertiesByGetterName: Map<String, List<String>> = mapOf(
        "name" to listOf("name"),
        "ordinal" to listOf("ordinal"),
        "size" to listOf("size"),
        "length" to listOf("length"),
        "keySet" to listOf("keys"),
        "values" to listOf("values"),
        "entrySet" to listOf("entries"),
    )

    fun getPropertyNameCandidatesBySpecialGetterName(name: Name): List<Name> =
        propertiesByGetterName[name.asString()].orEmpty().map { Name.identifier(it) }
}
