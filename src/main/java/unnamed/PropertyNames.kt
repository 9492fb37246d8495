/*
 * Derives candidate property names from a method name: a name accepted by li5.b gives one
 * getter-based candidate, one accepted by li5.c gives a plain and an "is"-prefixed setter
 * candidate, and any other name is handed to uh5.b.
 */
package unnamed

fun propertyAccessorNames(name: tp5): List<tp5?> {
    val nameAsString = name.d()
    return when {
        li5.b(nameAsString) -> listOf(getterName(name))
        li5.c(nameAsString) -> setterNameCandidates(name)
        else -> uh5.b(name)
    }
}

fun getterName(methodName: tp5): tp5? =
    methodName.accessorName("get") ?: methodName.accessorName("is", stripPrefix = false)

fun setterName(methodName: tp5, startWithIs: Boolean): tp5? =
    methodName.accessorName("set", exactPrefix = if (startWithIs) "is" else null)

// Derives a property name from an accessor name that starts with the given prefix
private fun tp5.accessorName(getPrefix: String, stripPrefix: Boolean = true, exactPrefix: String? = null): tp5? {
    if (m()) return null

    val identifier = f()
    if (!identifier.startsWith(getPrefix)) return null
    if (identifier.length == getPrefix.length) return null
    // A lowercase letter right after the prefix rejects the name, so "getter" yields null while
    // "getX" goes on.
    if (identifier[getPrefix.length] in 'a'..'z') return null

    if (exactPrefix != null)
        // For a setter "setFoo" with exactPrefix "is", this builds "isFoo" directly without
        // changing the rest of the name.
        return tp5.l(exactPrefix + identifier.removePrefix(getPrefix))

    if (!stripPrefix) return this
    val newName = h16.c(identifier.removePrefix(getPrefix), true)
    return if (tp5.n(newName)) tp5.l(newName) else null
}

fun setterNameCandidates(methodName: tp5): List<tp5?> {
    return listOf(setterName(methodName, startWithIs = false), setterName(methodName, startWithIs = true))
}
