/*
 * Maps each declaration variance to its matching projection kind, one for one; the when is
 * exhaustive, so it needs no else.
 */
package unnamed

internal fun KotlinVariance.toProjectionKind(): TypeVariance {
    return when (this) {
        KotlinVariance.INVARIANT -> TypeVariance.INV
        KotlinVariance.IN_VARIANCE -> TypeVariance.IN
        KotlinVariance.OUT_VARIANCE -> TypeVariance.OUT
    }
}
