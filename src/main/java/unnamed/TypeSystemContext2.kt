/*
 * Declares type-system queries on constructors, bounds and parameters, with a default makeNullable
 * built on asSimpleType and withNullability.
 */
package unnamed

interface TypeSystemContext2 : TypeSystemMarker {
    fun isCapturedType(type: TypeConstructorMarker): Boolean
    fun getLowerBound(type: KotlinTypeRef): KotlinTypeRef
    fun getTypeConstructor(type: TypeConstructorMarker): PrimitiveType?
    fun getUpperBound(type: TypeParameterMarker): KotlinTypeRef
    fun isStubType(type: TypeConstructorMarker): Boolean

    /**
     * If asSimpleType gives null, the type is returned unchanged; otherwise a copy marked nullable
     * is returned.
     */
    fun makeNullable(type: KotlinTypeRef): KotlinTypeRef {
        val globalOrCapture = asSimpleType(type)

        return if (globalOrCapture == null) {
            type
        } else {
            withNullability(globalOrCapture, true)
        }
    }

    fun getPrimitiveType(type: TypeConstructorMarker): PrimitiveType?
    fun getTypeParameter(type: TypeConstructorMarker): TypeParameterMarker?
    fun getTypeRoot(type: TypeConstructorMarker): ClassifierRoot?
    fun isSubtypeOf(subtype: KotlinTypeRef, supertype: FqName): Boolean
    fun hasAnnotation(type: KotlinTypeRef, annotation: FqName): Boolean
}
