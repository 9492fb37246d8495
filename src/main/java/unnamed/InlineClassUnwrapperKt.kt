/*
 * Resolves the type an inline class finally stands for. It follows type parameters to their upper
 * bounds and inline classes to their underlying types, sharing one visited set across all steps.
 */
package unnamed

/**
 * Returns the type an inline class type unwraps to, following type parameter bounds
 * and nested inline classes.
 *
 * Returns null if a recursive inline class was encountered.
 */
fun TypeSystemInferenceExtensionContext.unwrapInlineClass(inlineClassType: KotlinTypeRef): KotlinTypeRef? =
    unwrapInlineClassRecursive(inlineClassType, hashSetOf())

private fun TypeSystemInferenceExtensionContext.unwrapInlineClassRecursive(
    type: KotlinTypeRef,
    visited: HashSet<TypeConstructorMarker>
): KotlinTypeRef? {
    val typeConstructor = type.typeConstructor()
    // Meeting a constructor twice means a cycle, such as A wrapping B wrapping A, so the whole
    // lookup returns null.
    if (!visited.add(typeConstructor)) return null

    val typeParameter = typeConstructor.getTypeParameterClassifier()
    return if (typeParameter != null) {
        val upperBound = unwrapInlineClassRecursive(typeParameter.getUpperBound(), visited) ?: return null
        // A T? whose bound is non-null becomes the bound made nullable, so the reference keeps its
        // question mark.
        if (!upperBound.isNullableType() && type.isMarkedNullable()) upperBound.makeNullable() else upperBound
    } else if (!typeConstructor.isInlineClass()) {
        type
    } else {
        val underlyingType = type.getUnderlyingType() ?: return null
        val unwrapped = unwrapInlineClassRecursive(underlyingType, visited) ?: return null
        when {
            !type.isNullableType() -> unwrapped
            // A nullable inline class keeps its box when the unwrapped type cannot carry the nullability
            unwrapped.isNullableType() || unwrapped is InlineClassTypeMarker && isInlineClassNullable(unwrapped) -> type
            else -> unwrapped.makeNullable()
        }
    }
}
