/*
 * Models JVM types as a closed hierarchy of primitive, object (by internal name) and array
 * variants, where an array wraps its element type so nesting builds multi-dimensional arrays.
 * toString hands every variant to DescriptorRenderer. The companion creates one PrimitiveType per
 * primitive kind and its getters always return those same instances.
 */
package unnamed

sealed class JvmType {
    /**
     * The kind is nullable, so a PrimitiveType may carry no kind at all.
     */
    class PrimitiveType(val type: TypeKind?) : JvmType()

    class ObjectType(val internalName: String) : JvmType()

    class ArrayType(val elementType: JvmType) : JvmType()

    override fun toString(): String = DescriptorRenderer.render(this)

    companion object {
        /**
         * No equals override exists, so PrimitiveType equality is identity: only these shared
         * instances compare equal to each other.
         */
        private val BOOLEAN_TYPE = PrimitiveType(TypeKind.BOOLEAN)
        private val CHAR_TYPE = PrimitiveType(TypeKind.CHAR)
        private val BYTE_TYPE = PrimitiveType(TypeKind.BYTE)
        private val SHORT_TYPE = PrimitiveType(TypeKind.SHORT)
        private val INT_TYPE = PrimitiveType(TypeKind.INT)
        private val FLOAT_TYPE = PrimitiveType(TypeKind.FLOAT)
        private val LONG_TYPE = PrimitiveType(TypeKind.LONG)
        private val DOUBLE_TYPE = PrimitiveType(TypeKind.DOUBLE)

        fun getBooleanType(): PrimitiveType = BOOLEAN_TYPE

        fun getCharType(): PrimitiveType = CHAR_TYPE

        fun getByteType(): PrimitiveType = BYTE_TYPE

        fun getShortType(): PrimitiveType = SHORT_TYPE

        fun getIntType(): PrimitiveType = INT_TYPE

        fun getFloatType(): PrimitiveType = FLOAT_TYPE

        fun getLongType(): PrimitiveType = LONG_TYPE

        fun getDoubleType(): PrimitiveType = DOUBLE_TYPE
    }
}
