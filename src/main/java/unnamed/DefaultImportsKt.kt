/*
 * Lists four types from the declaration's original, in a fixed order.
 */
package unnamed

fun Declaration.getDefaultImports(): Collection<AbstractKotlinType> {
    return listOf(
        getOriginal().primaryType(),
        getOriginal().secondaryType(),
        getOriginal().tertiaryType(),
        getOriginal().quaternaryType()
    )
}
