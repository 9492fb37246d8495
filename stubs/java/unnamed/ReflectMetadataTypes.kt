/*
 * Stand-in for the type messages of serialized Kotlin metadata (kotlin-reflect's internal protobuf
 * classes) that the type-table piece in `unnamed` reads: a type with its nullability, rebuilt through a
 * builder, and a class's table of types where the types from one index on are nullable.
 */
package unnamed

class Type private constructor(val nullable: Boolean) {
    fun toBuilder(): Builder = Builder(nullable)

    class Builder internal constructor(private var nullable: Boolean) {
        fun setNullable(value: Boolean): Builder {
            nullable = value
            return this
        }

        fun build(): Type = Type(nullable)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder(false)
    }
}

/** The types of a class; [firstNullable] is set when the types from that index on are nullable. */
class TypeTable(val typeList: List<Type>, private val firstNullableIndex: Int? = null) {
    val firstNullable: Int get() = firstNullableIndex ?: -1

    fun hasFirstNullable(): Boolean = firstNullableIndex != null
}
