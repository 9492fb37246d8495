package unnamed

import org.koin.core.qualifier.StringQualifier

/**
 * Creates a [Qualifier2] for the given name.
 */
fun nameFromStringAlt(name: String) = StringQualifier(name)

/**
 * Creates a [Qualifier2] for the given name.
 */
fun nameFromString(name: String) = StringQualifier(name)
