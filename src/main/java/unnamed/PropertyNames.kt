/*
 * Derives candidate property names from a method name: a getter name gives one getter-based
 * candidate, a setter name gives a plain and an "is"-prefixed setter candidate, and any other
 * name is looked up among the built-in properties with special getter names.
 */
package unnamed

fun propertyAccessorNames(name: Name): List<Name?> {
    val nameAsString = name.asString()
    return when {
        JvmAbi.isGetterName(nameAsString) -> listOf(getterName(name))
        JvmAbi.isSetterName(nameAsString) -> setterNameCandidates(name)
        else -> BuiltinSpecialProperties.getPropertyNameCandidatesBySpecialGetterName(name)
    }
}

fun getterName(methodName: Name): Name? =
    methodName.accessorName("get") ?: methodName.accessorName("is", stripPrefix = false)

fun setterName(methodName: Name, startWithIs: Boolean): Name? =
    methodName.accessorName("set", exactPrefix = if (startWithIs) "is" else null)

// Derives a property name from an accessor name that starts with the given prefix
private fun Name.accessorName(getPrefix: String, stripPrefix: Boolean = true, exactPrefix: String? = null): Name? {
    if (isSpecial) return null

    val identifier = this.identifier
    if (!identifier.startsWith(getPrefix)) return null
    if (identifier.length == getPrefix.length) return null
    // A lowercase letter right after the prefix rejects the name, so "getter" yields null while
    // "getX" goes on.
    if (identifier[getPrefix.length] in 'a'..'z') return null

    if (exactPrefix != null)
        // For a setter "setFoo" with exactPrefix "is", this builds "isFoo" directly without
        // changing the rest of the name.
        return Name.identifier(exactPrefix + identifier.removePrefix(getPrefix))

    if (!stripPrefix) return this
    val newName = CapitalizeDecapitalize.decapitalizeSmartForCompiler(identifier.removePrefix(getPrefix), true)
    return if (Name.isValidIdentifier(newName)) Name.identifier(newName) else null
}

fun setterNameCandidates(methodName: Name): List<Name?> {
    return listOf(setterName(methodName, startWithIs = false), setterName(methodName, startWithIs = true))
}
