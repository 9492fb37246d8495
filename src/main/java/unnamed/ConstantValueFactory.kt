/*
 * Turns plain runtime values into typed constant wrappers. Each scalar maps to its own wrapper
 * class. A primitive array becomes a ConstantListValue, and each of its elements is wrapped by
 * calling createConstant again.
 */
package unnamed

object ConstantValueFactory {

    /**
     * Any value outside the listed types, including object arrays, returns null. A null input
     * returns a NullableNothingProvider instead.
     */
    fun createConstant(value: Any?): ValueWrapper<*>? {
        return when (value) {
            is Byte-> ByteConstant(value)
            is Short-> ShortConstant(value)
            is Int-> IntConstantValue(value)
            is Long-> LongValue(value)
            is Char-> CharValue(value)
            is Float-> FloatValue(value)
            is Double-> DoubleConstant(value)
            is Boolean-> BooleanConstantValue(value)
            is String-> StringValue(value)
            is ByteArray -> createArrayValue(value.asList(), PrimitiveType.BYTE)
            is ShortArray -> createArrayValue(value.asList(), PrimitiveType.SHORT)
            is IntArray -> createArrayValue(value.asList(), PrimitiveType.INT)
            is LongArray -> createArrayValue(value.asList(), PrimitiveType.LONG)
            is CharArray -> createArrayValue(value.asList(), PrimitiveType.CHAR)
            is FloatArray -> createArrayValue(value.asList(), PrimitiveType.FLOAT)
            is DoubleArray -> createArrayValue(value.asList(), PrimitiveType.DOUBLE)
            is BooleanArray -> createArrayValue(value.asList(), PrimitiveType.BOOLEAN)
            null -> NullableNothingProvider()
            else -> null
        }

    }


    private fun createArrayValue(list: List<*>, componentType: PrimitiveType): ConstantListValue {
        // mapNotNull drops elements that createConstant cannot wrap. Primitive array elements are
        // all scalars, so an IntArray of three values yields three IntConstantValue wrappers.
        val wrappers = list.toList().mapNotNull(::createConstant)
        // The type is computed lazily from the builtIns of whatever object the producer receives.
        return ConstantListValue(value = wrappers, computeType = {
            it.builtIns.getPrimitiveArrayKotlinType(componentType)
        })
    }


    /**
     * Unlike createArrayValue, the elements are taken as already wrapped, and the given type is
     * returned unchanged.
     */
    fun createTypedArray(value: List<ValueWrapper<*>>, type: AbstractKotlinType): ConstantListValue {
        return ConstantListValue(value = value, computeType = {
            type
        })
    }
}
