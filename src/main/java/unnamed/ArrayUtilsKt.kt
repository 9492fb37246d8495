/*
 * Array helpers: one creates an array of the same element type by reflection, and one rejects a
 * range end beyond the size.
 */
package unnamed

@Suppress("UNCHECKED_CAST")
fun <T> newArrayOfSameType(reference: Array<T>, size: Int): Array<T> {
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
}

internal fun checkRangeBounds(toIndex: Int, size: Int) {
    // A toIndex equal to size passes this check.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
