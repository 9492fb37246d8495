/*
 * Extends EffectParameter with an item's integer width, height and padding.
 */
package unnamed

interface ItemMetrics<T> : EffectParameter<T> {
    val width: Int
    val height: Int
    val padding: Int
}
