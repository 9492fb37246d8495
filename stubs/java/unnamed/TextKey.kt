/*
 * Stand-in for the restring library's plural keyword (not served): the quantity categories of
 * Android's plurals, under which a quantity string keeps one text each.
 */
package unnamed

enum class TextKey {
    ZERO,
    ONE,
    TWO,
    FEW,
    MANY,
    OTHER
}
