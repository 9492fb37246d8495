/*
 * Holds up to ten int values and uses one bit per slot in mask to record which were put. This lets
 * an unset slot be told apart from a stored zero. The getValue accessors return a fixed default
 * for unset slots.
 */
package unnamed

// Fixed-size int array whose set slots are tracked in a bit mask
class BitmaskIntArray {

    operator fun get(index: Int): Int {
        // Reads the raw array, so an unset slot reads 0, and an index outside 0..9 throws.
        return values[index]
    }

    fun getValue1(): Int {
        return if (contains(1)) values[1] else -1
    }

    fun getValue4(): Int {
        return if (contains(4)) values[4] else Int.MAX_VALUE
    }

    fun getValue5OrDefault(defaultValue: Int): Int {
        return if (contains(5)) values[5] else defaultValue
    }

    fun getValue7(): Int {
        return if (contains(7)) values[7] else 65535
    }

    private var mask = 0
    private val values = IntArray(10)

    operator fun contains(index: Int): Boolean {
        // For index 3 the test is mask and 8.
        return mask and (1 shl index) != 0
    }

    fun putAll(array: BitmaskIntArray) {
        for (i in 0..9) {
            if (i in array) put(i, array[i])
        }
    }

    fun put(index: Int, value: Int): BitmaskIntArray {
        // Indices outside 0..9 are silently ignored, and the same instance is returned for
        // chaining.
        if (index in 0..<values.size) {
            mask = mask or (1 shl index)
            values[index] = value
        }
        return this
    }

    val size: Int
        get() = mask.countOneBits()

}
