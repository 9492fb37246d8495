/*
 * Lists four types from the declaration's original, in a fixed order.
 */
package unnamed

fun Declaration.getDefaultImports(): Collection<AbstractKotlinType> {
    return listOf(
        original.primaryType(),
        original.secondaryType(),
        original.tertiaryType(),
        original.quaternaryType()
    )
}
