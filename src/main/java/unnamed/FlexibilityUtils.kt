/*
 * Treats every Flexibility value except INFLEXIBLE as flexible.
 */
package unnamed

fun Flexibility.isFlexible() = this != Flexibility.INFLEXIBLE
