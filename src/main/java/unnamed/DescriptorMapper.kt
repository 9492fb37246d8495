/*
 * Translates descriptor-level kinds, modalities and variances into their ClassKind, Modality and
 * KotlinVariance counterparts. Each method is a stateless one-to-one mapping that falls back to a
 * default where no match exists.
 */
package unnamed

object DescriptorMapper {
    /**
     * Null and any kind not listed fall back to CLASS, and both OBJECT and COMPANION_OBJECT become
     * OBJECT, so the companion distinction is lost.
     */
    fun mapClassKind(kind: ClassDescriptor.ClassDescriptorKind?): ClassKind = when (kind) {
        ClassDescriptor.ClassDescriptorKind.INTERFACE -> ClassKind.INTERFACE
        ClassDescriptor.ClassDescriptorKind.ENUM_CLASS -> ClassKind.ENUM_CLASS
        ClassDescriptor.ClassDescriptorKind.ENUM_ENTRY -> ClassKind.ENUM_ENTRY
        ClassDescriptor.ClassDescriptorKind.ANNOTATION_CLASS -> ClassKind.ANNOTATION_CLASS
        ClassDescriptor.ClassDescriptorKind.OBJECT, ClassDescriptor.ClassDescriptorKind.COMPANION_OBJECT -> ClassKind.OBJECT
        else -> ClassKind.CLASS
    }
     /**
      * A null modality, or any value other than OPEN, ABSTRACT or SEALED, maps to FINAL.
      */
     fun mapModality(modality: DeclaredModality?): Modality = when (modality) {
        DeclaredModality.OPEN -> Modality.OPEN
        DeclaredModality.ABSTRACT -> Modality.ABSTRACT
        DeclaredModality.SEALED -> Modality.SEALED
        else -> Modality.FINAL
    }
     fun mapProjectionKind(projection: TypeProjectionHolder.TypeProjectionInfo.ProjectionKind): KotlinVariance {
        return when(projection) {
            TypeProjectionHolder.TypeProjectionInfo.ProjectionKind.IN -> KotlinVariance.IN_VARIANCE
            TypeProjectionHolder.TypeProjectionInfo.ProjectionKind.OUT -> KotlinVariance.OUT_VARIANCE
            TypeProjectionHolder.TypeProjectionInfo.ProjectionKind.INV -> KotlinVariance.INVARIANT
            // A star projection has no variance counterpart, so it is rejected with an exception
            // naming the value instead of being mapped.
            TypeProjectionHolder.TypeProjectionInfo.ProjectionKind.STAR -> throw IllegalArgumentException(
                "Only IN, OUT and INV are supported. " + "Actual argument: $projection"
            )
        }
    }
     fun mapVariance(variance: TypeParameterInfo.VarianceKind): KotlinVariance {
        return when(variance) {
            TypeParameterInfo.VarianceKind.IN -> KotlinVariance.IN_VARIANCE
            TypeParameterInfo.VarianceKind.OUT -> KotlinVariance.OUT_VARIANCE
            TypeParameterInfo.VarianceKind.INV -> KotlinVariance.INVARIANT
        }
    }
}
