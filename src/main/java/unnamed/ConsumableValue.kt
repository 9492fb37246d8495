/*
 * Gives out its value once through consume; after that, or after markConsumed, consume returns
 * null, though content can still be read.
 */
package unnamed

open class ConsumableValue<out T>(val content: T) {
    private var consumed = false

    fun markConsumed() {
        consumed = true
    }

    fun consume(): T? =
        if (consumed) null
        else {
            consumed = true
            content
        }

    val isConsumed: Boolean get() = consumed
}
