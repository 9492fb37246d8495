/*
 * A single top-level predicate on tx5 values, decided entirely by mb5.a.
 */
package unnamed

fun isInlineType(type: tx5): Boolean =
    mb5.a(type)
