/*
 * Stand-in for the marker interfaces of Kotlin's abstract type system (internal to kotlin-reflect), on
 * which the library pieces in `unnamed` run their algorithms: a type, its simple and flexible forms,
 * its constructor, arguments and parameters, and the contexts that answer questions about them. The
 * answers come from whoever implements the context; nothing here decides them.
 */
package unnamed

/** A type of the abstract type system. */
interface KotlinTypeRef

/** A type that is not flexible: a constructor with arguments and a nullability mark. */
interface SimpleTypeMarker : KotlinTypeRef

/** A type with a lower and an upper bound, such as a platform type. */
interface FlexibleTypeMarker : KotlinTypeRef

/** The definitely-not-null form `T & Any` of a simple type. */
interface DefinitelyNotNullTypeMarker : SimpleTypeMarker

/** A type argument: a star, or a variance with a type. */
interface TypeArgumentMarker

interface TypeConstructorMarker

interface TypeParameterMarker

/** A type whose constructor is an inline class. */
interface InlineClassTypeMarker : KotlinTypeRef

/** The classifier a type constructor is rooted in. */
interface ClassifierRoot

/** The built-in primitive kinds of Kotlin. */
enum class PrimitiveType { BOOLEAN, CHAR, BYTE, SHORT, INT, FLOAT, LONG, DOUBLE }

/** The structural queries of a type system. */
interface TypeSystemMarker {
    fun asSimpleType(type: KotlinTypeRef): SimpleTypeMarker?

    fun asFlexibleType(type: KotlinTypeRef): FlexibleTypeMarker?

    fun asDefinitelyNotNullType(type: SimpleTypeMarker): DefinitelyNotNullTypeMarker?

    fun lowerBound(type: FlexibleTypeMarker): SimpleTypeMarker

    fun upperBound(type: FlexibleTypeMarker): SimpleTypeMarker

    fun withNullability(type: SimpleTypeMarker, nullable: Boolean): SimpleTypeMarker

    fun isMarkedNullable(type: SimpleTypeMarker): Boolean

    fun typeConstructor(type: SimpleTypeMarker): TypeConstructorMarker

    fun areEqualTypeConstructors(a: TypeConstructorMarker, b: TypeConstructorMarker): Boolean

    fun argumentsCount(type: SimpleTypeMarker): Int

    fun getArgument(type: SimpleTypeMarker, index: Int): TypeArgumentMarker

    /** True when both types share their argument list, so no argument needs comparing. */
    fun identicalArguments(a: SimpleTypeMarker, b: SimpleTypeMarker): Boolean

    fun isStarProjection(argument: TypeArgumentMarker): Boolean

    fun getVariance(argument: TypeArgumentMarker): TypeVariance

    fun getType(argument: TypeArgumentMarker): KotlinTypeRef
}

/** Type-system queries written as extensions, for the inference helpers. */
interface TypeSystemInferenceExtensionContext {
    fun KotlinTypeRef.typeConstructor(): TypeConstructorMarker

    fun KotlinTypeRef.isMarkedNullable(): Boolean

    /** Nullable as a value: marked nullable, or bounded by nullable types. */
    fun KotlinTypeRef.isNullableType(): Boolean

    fun KotlinTypeRef.makeNullable(): KotlinTypeRef

    fun TypeConstructorMarker.getTypeParameterClassifier(): TypeParameterMarker?

    fun TypeParameterMarker.getUpperBound(): KotlinTypeRef

    fun TypeConstructorMarker.isInlineClass(): Boolean

    /** The type an inline class wraps, or null when it has none. */
    fun KotlinTypeRef.getUnderlyingType(): KotlinTypeRef?

    fun isInlineClassNullable(type: InlineClassTypeMarker): Boolean
}

object AnnotationNames {
    @JvmField
    val ENHANCED_NULLABILITY_ANNOTATION = FqName("kotlin.jvm.internal.EnhancedNullability")
}
