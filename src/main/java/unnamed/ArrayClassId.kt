/*
 * Pairs an element class id with an array depth. It renders as nested kotlin/Array types, and
 * equality and hashing use both values.
 */
package unnamed

class ArrayClassId(
    val classId: ClassId,
    val dimensions: Int
) {
    val elementClassId: ClassId
        get() = classId
    val rank: Int get() = dimensions

    override fun toString() = buildString {
        val rank = rank
        // For example, rank 2 wraps the element in two kotlin/Array< ... > layers.
        repeat(rank) { append("kotlin/Array<") }
        append(elementClassId)
        repeat(rank) { append(">") }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArrayClassId) return false
        if (classId != other.classId) return false
        if (dimensions != other.dimensions) return false
        return true
    }

    override fun hashCode(): Int {
        var result = classId.hashCode()
        result = 31 * result + dimensions
        return result
    }
}
