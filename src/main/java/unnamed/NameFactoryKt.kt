package unnamed

/**
 * Creates a [Qualifier2] for the given name.
 */
fun nameFromStringAlt(name: String) = Qualifier2(name)

/**
 * Creates a [Qualifier2] for the given name.
 */
fun nameFromString(name: String) = Qualifier2(name)
