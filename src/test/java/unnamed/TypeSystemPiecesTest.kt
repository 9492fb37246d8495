/*
 * Tests type-system algorithms against a small hand-made type model of data classes. Model answers
 * TypeEqualityChecker's queries straight from those classes, and InlineModel answers inline-class
 * and type-parameter queries from two name-keyed maps. The tests build types by value and check
 * structural equality over constructors, variance, star projections, nullability and flexible
 * bounds. They also check unwrapping inline classes through type-parameter bounds and cycles, and
 * reading enhanced nullability from annotations.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Structural type equality, making a type nullable and unwrapping inline classes over a small type model. */
@RunWith(RobolectricTestRunner::class)
class TypeSystemPiecesTest {
    /**
     * As data classes these compare by value, so separately built types with the same parts are
     * equal. An Arg whose type is null stands for a star projection.
     */
    private data class Ctor(val name: String) : TypeConstructorMarker
    private data class Arg(val variance: TypeVariance, val type: KotlinTypeRef?) : TypeArgumentMarker
    private data class T(val ctor: Ctor, val args: List<Arg> = emptyList(), val nullable: Boolean = false, val annotations: Set<FqName> = emptySet()) : SimpleTypeMarker
    private data class Flex(val lower: T, val upper: T) : FlexibleTypeMarker
    private data class Param(val bound: KotlinTypeRef) : TypeParameterMarker

    private class Model : TypeSystemContext2 {
        override fun asSimpleType(type: KotlinTypeRef) = type as? T
        override fun asFlexibleType(type: KotlinTypeRef) = type as? Flex
        /**
         * The model has no definitely-not-null types.
         */
        override fun asDefinitelyNotNullType(type: SimpleTypeMarker): DefinitelyNotNullTypeMarker? = null
        override fun lowerBound(type: FlexibleTypeMarker) = (type as Flex).lower
        override fun upperBound(type: FlexibleTypeMarker) = (type as Flex).upper
        override fun withNullability(type: SimpleTypeMarker, nullable: Boolean) = (type as T).copy(nullable = nullable)
        override fun isMarkedNullable(type: SimpleTypeMarker) = (type as T).nullable
        override fun typeConstructor(type: SimpleTypeMarker) = (type as T).ctor
        override fun areEqualTypeConstructors(a: TypeConstructorMarker, b: TypeConstructorMarker) = a == b
        override fun argumentsCount(type: SimpleTypeMarker) = (type as T).args.size
        override fun getArgument(type: SimpleTypeMarker, index: Int) = (type as T).args[index]
        /**
         * This compares the lists by identity, so equal but separate argument lists make the
         * checker compare each argument.
         */
        override fun identicalArguments(a: SimpleTypeMarker, b: SimpleTypeMarker) = (a as T).args === (b as T).args
        override fun isStarProjection(argument: TypeArgumentMarker) = (argument as Arg).type == null
        override fun getVariance(argument: TypeArgumentMarker) = (argument as Arg).variance
        /**
         * Calling this on a star projection throws; the star assertions below pass, so the checker
         * never asks a star for its type.
         */
        override fun getType(argument: TypeArgumentMarker) = (argument as Arg).type!!
        override fun isCapturedType(type: TypeConstructorMarker) = false
        override fun getLowerBound(type: KotlinTypeRef) = type
        override fun getTypeConstructor(type: TypeConstructorMarker): PrimitiveType? = null
        override fun getUpperBound(type: TypeParameterMarker) = (type as Param).bound
        override fun isStubType(type: TypeConstructorMarker) = false
        override fun getPrimitiveType(type: TypeConstructorMarker): PrimitiveType? = null
        override fun getTypeParameter(type: TypeConstructorMarker): TypeParameterMarker? = null
        override fun getTypeRoot(type: TypeConstructorMarker): ClassifierRoot? = null
        override fun isSubtypeOf(subtype: KotlinTypeRef, supertype: FqName) = false
        /**
         * hasEnhancedNullability reads its answer through this lookup in the type's annotation
         * set.
         */
        override fun hasAnnotation(type: KotlinTypeRef, annotation: FqName) = annotation in (type as T).annotations
    }

    /** Inline classes by name with the type each wraps; type parameters by name with their bound. */
    private class InlineModel(val inline: Map<String, KotlinTypeRef>, val params: Map<String, Param>) : TypeSystemInferenceExtensionContext {
        override fun KotlinTypeRef.typeConstructor() = (this as T).ctor
        override fun KotlinTypeRef.isMarkedNullable() = (this as T).nullable
        override fun KotlinTypeRef.isNullableType() = (this as T).nullable
        override fun KotlinTypeRef.makeNullable(): KotlinTypeRef = (this as T).copy(nullable = true)
        /**
         * A constructor is a type parameter only when its name is a key of params.
         */
        override fun TypeConstructorMarker.getTypeParameterClassifier() = params[(this as Ctor).name]
        override fun TypeParameterMarker.getUpperBound() = (this as Param).bound
        override fun TypeConstructorMarker.isInlineClass() = (this as Ctor).name in inline
        /**
         * A type whose constructor is not in inline has no underlying type (null).
         */
        override fun KotlinTypeRef.getUnderlyingType() = inline[(this as T).ctor.name]
        override fun isInlineClassNullable(type: InlineClassTypeMarker) = false
    }

    private val string = T(Ctor("String"))
    private val list = Ctor("List")

    @Test
    fun structuralEquality() {
        val model = Model()
        fun eq(a: KotlinTypeRef, b: KotlinTypeRef) = TypeEqualityChecker.equalsWithContext(model, a, b)
        // A separately built String argument still matches through data-class equality.
        assertTrue(eq(T(list, listOf(Arg(TypeVariance.OUT, string))), T(list, listOf(Arg(TypeVariance.OUT, T(Ctor("String")))))))
        // Variance counts: OUT and IN arguments make the types unequal.
        assertFalse(eq(T(list, listOf(Arg(TypeVariance.OUT, string))), T(list, listOf(Arg(TypeVariance.IN, string)))))
        // Two star projections are equal whatever their variance.
        assertTrue(eq(T(list, listOf(Arg(TypeVariance.INV, null))), T(list, listOf(Arg(TypeVariance.OUT, null)))))
        assertFalse(eq(T(list, listOf(Arg(TypeVariance.INV, null))), T(list, listOf(Arg(TypeVariance.INV, string)))))
        // Nullability counts: String and String? differ.
        assertFalse(eq(string, string.copy(nullable = true)))
        // Flexible types are equal only when both bounds match; a simple type never equals a
        // flexible one.
        assertTrue(eq(Flex(string, string.copy(nullable = true)), Flex(string, string.copy(nullable = true))))
        assertFalse(eq(Flex(string, string.copy(nullable = true)), Flex(string, string)))
        assertFalse(eq(string, Flex(string, string)))
        // makeNullable goes through withNullability, giving a copy marked nullable.
        assertEquals(string.copy(nullable = true), model.makeNullable(string))
    }

    @Test
    fun unwrapInlineClasses() {
        val int = T(Ctor("Int"))
        // Meters wraps Int, A and B wrap each other, and type parameter M is bounded by Meters.
        val model = InlineModel(mapOf("Meters" to int, "A" to T(Ctor("B")), "B" to T(Ctor("A"))), mapOf("M" to Param(T(Ctor("Meters")))))
        assertEquals(int, model.unwrapInlineClass(T(Ctor("Meters"))))
        // The outer nullability carries over, so a nullable Meters unwraps to a nullable Int.
        assertEquals(int.copy(nullable = true), model.unwrapInlineClass(T(Ctor("Meters"), nullable = true)))
        // M resolves through its bound Meters to Int, keeping M's nullability.
        assertEquals(int.copy(nullable = true), model.unwrapInlineClass(T(Ctor("M"), nullable = true)))
        // A type that is not inline comes back unchanged.
        assertEquals(string, model.unwrapInlineClass(string))
        // A leads to B and back to A, so unwrapping gives null.
        assertNull("a cycle of inline classes has no underlying type", model.unwrapInlineClass(T(Ctor("A"))))
    }

    @Test
    fun enhancedNullabilityIsReadFromTheTypesAnnotations() {
        val model = Model()
        assertTrue(model.hasEnhancedNullability(string.copy(annotations = setOf(FqName("kotlin.jvm.internal.EnhancedNullability")))))
        assertFalse(model.hasEnhancedNullability(string))
    }
}
