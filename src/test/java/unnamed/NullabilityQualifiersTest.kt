/*
 * Checks how a set of nullability qualifiers picks one qualifier from a candidate and a
 * primary-default flag, how default qualifiers report their effect on type parameters and are
 * looked up by target, and how type flags fold back to shared constants. Each test builds small
 * values directly and compares the results, sharing only the fixed `both` set.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.EnumMap

/** Choosing a nullability qualifier, the default qualifiers and the type flags. */
@RunWith(RobolectricTestRunner::class)
class NullabilityQualifiersTest {
    /**
     * Holding both NOT_NULL and NULLABLE forces selectNullability to settle a conflict rather than
     * return a lone member.
     */
    private val both = setOf(NullabilityQualifier.NOT_NULL, NullabilityQualifier.NULLABLE)

    @Test
    fun selectNullabilityWithAndWithoutPrimaryDefault() {
        // With both present, the result depends on the candidate and flag together: NULLABLE with
        // false gives NOT_NULL, NULLABLE with true gives null, null with false gives null, and
        // null with true gives NOT_NULL.
        assertEquals(NullabilityQualifier.NOT_NULL, both.selectNullability(NullabilityQualifier.NULLABLE, false))
        assertNull(both.selectNullability(NullabilityQualifier.NULLABLE, true))
        assertNull(both.selectNullability(null, false))
        assertEquals(NullabilityQualifier.NOT_NULL, both.selectNullability(null, true))
        // An empty set still returns FORCE_FLEXIBILITY when that is the candidate.
        assertEquals(NullabilityQualifier.FORCE_FLEXIBILITY, emptySet<NullabilityQualifier>().selectNullability(NullabilityQualifier.FORCE_FLEXIBILITY, false))

        // With the other arguments unchanged, flagOne is true for NOT_NULL and false for NULLABLE.
        assertTrue(createSourceConfig(NullabilityQualifier.NOT_NULL, null, false, true).flagOne)
        assertFalse(createSourceConfig(NullabilityQualifier.NULLABLE, null, false, true).flagOne)
    }

    @Test
    fun defaultQualifiersAndFlags() {
        val notNull = JavaDefaultQualifiers(NullabilityAnnotationStates(NullabilityQualifier.NOT_NULL), listOf(QualifierTarget.FIELD))
        assertTrue(notNull.isNotNullAffectingTypeParameters)
        // A NULLABLE state with true as the third argument reports false, unlike the NOT_NULL
        // defaults above.
        assertFalse(JavaDefaultQualifiers(NullabilityAnnotationStates(NullabilityQualifier.NULLABLE), emptyList(), true).isNotNullAffectingTypeParameters)
        val defaults = QualifierDefaults(EnumMap<QualifierTarget, JavaDefaultQualifiers>(QualifierTarget::class.java).apply { put(QualifierTarget.FIELD, notNull) })
        assertSame(notNull, defaults.getQualifier(QualifierTarget.FIELD))
        // A null target gives null rather than throwing.
        assertNull(defaults.getQualifier(null))

        // withVariance hands back the DEFAULT instance itself, so these flags can be compared by
        // identity.
        assertSame(TypeFlags.DEFAULT, TypeFlags.DEFAULT_WITH_UPPER.withVariance(KotlinVariance.INVARIANT, false))
        assertSame(TypeFlags.DEFAULT, TypeFlags.DEFAULT.withVariance(KotlinVariance.OUT_VARIANCE, false))
        assertFalse(TypeFlags.REQUIRED.withRequired().flexible)
        assertTrue(Flexibility.FLEXIBLE_UPPER_BOUND.isFlexible())
        assertEquals(TypeVariance.IN, KotlinVariance.IN_VARIANCE.toProjectionKind())
    }
}
