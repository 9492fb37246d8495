/*
 * Stand-in for the kind enums of Kotlin reflection's descriptor layer (internal to kotlin-reflect) that
 * the library pieces in `unnamed` name: variance of a declaration and of a projection, flexibility,
 * Java nullability qualifiers and where they apply, JVM primitive kinds with their descriptor letters,
 * and the modality and projection kinds of serialized metadata.
 */
package unnamed

/** Variance of a type parameter or projection as written in source. */
enum class KotlinVariance { INVARIANT, IN_VARIANCE, OUT_VARIANCE }

/** Variance in the type-system view. */
enum class TypeVariance { IN, OUT, INV }

enum class Flexibility {
    INFLEXIBLE,
    FLEXIBLE_LOWER_BOUND,
    FLEXIBLE_UPPER_BOUND
}

enum class NullabilityQualifier {
    NULLABLE,
    NOT_NULL,
    FORCE_FLEXIBILITY
}

/** The places of a Java declaration that a default nullability qualifier applies to. */
enum class QualifierTarget { METHOD_RETURN_TYPE, VALUE_PARAMETER, FIELD, TYPE_USE, TYPE_PARAMETER_BOUNDS, TYPE_PARAMETER }

/** A nullability qualifier as an annotation states it. */
data class NullabilityAnnotationStates(val qualifier: NullabilityQualifier)

/** A JVM primitive kind with its descriptor letter. */
enum class TypeKind(val desc: Char) {
    BOOLEAN('Z'),
    CHAR('C'),
    BYTE('B'),
    SHORT('S'),
    INT('I'),
    FLOAT('F'),
    LONG('J'),
    DOUBLE('D')
}

/** Modality as serialized in class metadata. */
enum class DeclaredModality { FINAL, OPEN, ABSTRACT, SEALED }

enum class Modality { FINAL, SEALED, OPEN, ABSTRACT }

/** A type argument of serialized metadata. */
interface TypeProjectionHolder {
    interface TypeProjectionInfo {
        enum class ProjectionKind { IN, OUT, INV, STAR }
    }
}

/** A type parameter of serialized metadata. */
interface TypeParameterInfo {
    enum class VarianceKind { IN, OUT, INV }
}
