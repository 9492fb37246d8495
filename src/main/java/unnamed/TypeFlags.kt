/*
 * Immutable set of type flags that can hold nested flags for its upper, in and out bounds, with
 * inBound and outBound defaulting to upperBound. withVariance picks one of the nested sets by
 * variance, and withRequired copies the set with required forced on and flexible forced off.
 */
package unnamed

class TypeFlags(
    val nullable: Boolean = true,
    val required: Boolean = true,
    val starProjection: Boolean = false,
    private val mutable: Boolean = false,
    private val reified: Boolean = false,
    private val upperBound: TypeFlags? = null,
    val open: Boolean = true,
    private val inBound: TypeFlags? = upperBound,
    private val outBound: TypeFlags? = upperBound,
    val flexible: Boolean = false,
) {
    /**
     * Picks the flags for the given variance; falls back to this instance when no
     * matching flags are set or when [preferSelf] is set for a star projection.
     */
    fun withVariance(effectiveVariance: KotlinVariance, preferSelf: Boolean): TypeFlags {
        // Unless preferSelf is set on a star projection, IN_VARIANCE picks inBound, INVARIANT
        // picks outBound and any other variance picks upperBound. For example, DEFAULT_WITH_UPPER
        // with INVARIANT returns DEFAULT.
        return if (!preferSelf || !starProjection) {
            when (effectiveVariance) {
                KotlinVariance.IN_VARIANCE -> inBound
                KotlinVariance.INVARIANT -> outBound
                else -> upperBound
            } ?: this
        } else this
    }

    /**
     * Every other field is copied, so REQUIRED, which differs from DEFAULT only by flexible, maps
     * to flags with DEFAULT's field values.
     */
    fun withRequired(): TypeFlags {
        return TypeFlags(
            nullable = nullable,
            required = true,
            starProjection = starProjection,
            mutable = mutable,
            reified = reified,
            upperBound = upperBound,
            open = open,
            inBound = inBound,
            outBound = outBound,
            flexible = false
        )
    }

    companion object {
        @JvmField
        val DEFAULT = TypeFlags()

        @JvmField
        val REQUIRED = TypeFlags(flexible = true)

        @JvmField
        val DEFAULT_WITH_UPPER = TypeFlags(
            nullable = false,
            required = false,
            upperBound = DEFAULT,
            inBound = DEFAULT,
            outBound = DEFAULT
        )
    }
}
