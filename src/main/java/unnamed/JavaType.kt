/*
 * Wraps a reflection Type and picks a subclass for it, with equality and hashing based only on the
 * wrapped Type.
 */
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

abstract class JavaType : TypeAnnotated {

    protected abstract val reflectType: Type

    override fun equals(other: Any?) = other is JavaType && reflectType == other.reflectType
    override fun hashCode() = reflectType.hashCode()
    override fun toString(): String = "${javaClass.name}: $reflectType"

    companion object Factory {
        /**
         * Order matters: the primitive check runs first, so int goes to PrimitiveJavaType. Both
         * int[] and a generic T[] go to ArrayJavaType, and anything unmatched goes to
         * ClassJavaType.
         */
        fun create(type: Type): JavaType = when {
            type is Class<*> && type.isPrimitive -> PrimitiveJavaType(type)
            type is GenericArrayType || type is Class<*> && type.isArray -> ArrayJavaType(type)
            type is WildcardType -> WildcardJavaType(type)
            else -> ClassJavaType(type)
        }
    }
}
