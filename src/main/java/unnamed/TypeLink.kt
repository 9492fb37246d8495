package unnamed

/**
 * This is basic class that we used to passing type information around.
 * @param type represents a concrete type for that link
 * @param parent previous link in the chain, or null for the first one
 */
class TypeLink(
    val type: AbstractKotlinType,
    val parent: TypeLink?
)
