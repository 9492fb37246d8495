/*
 * Holds a type parameter with its in and out projections; hasSameBounds tests subtyping in-to-out.
 */
package unnamed

internal class CapturedTypeProjection(
    val typeParameter: TypeParameterDescriptor,
    val inProjection: AbstractKotlinType,
    val outProjection: AbstractKotlinType
) {
    fun hasSameBounds(): Boolean = TypeChecker.DEFAULT.isSubtypeOf(inProjection, outProjection)
}
