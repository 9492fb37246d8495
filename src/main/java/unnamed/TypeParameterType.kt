/*
 * Represents a projection over one type parameter that is always out-variant and unconstrained,
 * with its type built lazily from that parameter.
 */
package unnamed

class TypeParameterType(private val typeParameter:
                                 TypeParameterDescriptor) : TypeProjectionBase() {

        // Computed once on first access; concurrent initializations may race, first result wins.
        private val lazyType: Lazy<AbstractKotlinType> = lazy(LazyThreadSafetyMode.PUBLICATION) {
            starProjectionType(typeParameter)
        }

        /**
         * Refinement returns this projection unchanged.
         */
        override fun refineType(kotlinTypeRefiner:
                                KotlinTypeRefiner): TypeProjection = this

        /**
         * Fixed to out variance, whatever the parameter's declared variance.
         */
        override val variance: KotlinVariance
            get() = KotlinVariance.OUT_VARIANCE
        override val isUnconstrained: Boolean
            get() = true
        override val type: AbstractKotlinType
            get() = computeType()

        /**
         * Every read of type goes through the lazy, so starProjectionType is not called again once
         * a result has been stored.
         */
        private fun computeType(): AbstractKotlinType {
            return lazyType.value
        }

}
