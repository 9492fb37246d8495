/*
 * Checks small descriptor helpers against hand-made fakes: enum mappings, JVM type strings,
 * visibility ranking, return-type checkers, overload resolution, the object-override test, how an
 * overriding strategy routes its calls, the field overridability rule, annotation lookup and
 * source elements. The nested fakes carry just enough state for these calls. BuiltIns ties the
 * Unit and IntType singletons to the built-in type slots. JClass serves as both declaring class
 * and parameter type. Fn builds function descriptors that default to no parameters, a Unit return
 * and the interface a.I as container. Each test makes its own objects, so no state passes between
 * tests.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Kind mappings, JVM descriptors, visibilities, annotations, source elements, function checks and override rules. */
@RunWith(RobolectricTestRunner::class)
class DescriptorPiecesTest {
    /**
     * Inside this class the name Unit resolves to this object rather than kotlin.Unit. Fn's
     * default return type and BuiltIns.unitType are therefore the same instance, so the Unit
     * return checker sees a match.
     */
    private object Unit : KotlinType
    private object IntType : KotlinType
    /**
     * The checkers compare a function's return type with these slots. An Fn returns Unit by
     * default, so the Unit checker accepts it, while the Int checker, which wants IntType, reports
     * a message. booleanType is an anonymous object that no fake here returns.
     */
    private object BuiltIns : KotlinBuiltIns {
        override val unitType: KotlinType = Unit
        override val booleanType: KotlinType = object : KotlinType {}
        override val intType: KotlinType = IntType
    }
    /**
     * One class serves both as declaring class and as parameter type. Its classifier is the object
     * itself, so going from a parameter's type to its classifier yields an object with the fqName
     * and isInterface given here.
     */
    private class JClass(override val fqName: FqName?, override val isInterface: Boolean) : ClassReference, ClassType {
        override val classifier: Any? get() = this
    }
    private class Param(override val type: TypeAnnotated) : ValueParameterDescriptor
    /**
     * The defaults make Fn("hashCode") a parameterless member of the interface a.I returning Unit.
     * Tests override valueParameters or containingDeclaration to vary one property at a time.
     */
    private class Fn(
        name: String,
        override val valueParameters: List<ValueParameterDescriptor> = emptyList(),
        override val returnType: KotlinType? = Unit,
        override val containingDeclaration: ClassReference = JClass(FqName("a.I"), true),
    ) : FunctionDescriptor {
        override val name = Name.identifier(name)
        override val builtIns: KotlinBuiltIns = BuiltIns
    }

    @Test
    fun kindsAndDescriptors() {
        // A companion object maps to OBJECT, and a null kind falls back to CLASS, just as a null
        // modality falls back to FINAL below.
        assertEquals(ClassKind.OBJECT, DescriptorMapper.mapClassKind(ClassDescriptor.ClassDescriptorKind.COMPANION_OBJECT))
        assertEquals(ClassKind.CLASS, DescriptorMapper.mapClassKind(null))
        assertEquals(Modality.FINAL, DescriptorMapper.mapModality(null))
        assertEquals(KotlinVariance.OUT_VARIANCE, DescriptorMapper.mapVariance(TypeParameterInfo.VarianceKind.OUT))
        // A star projection has no projection kind and must throw IllegalArgumentException. fail()
        // throws AssertionError, which this catch does not swallow, so the test fails if nothing
        // is thrown.
        try {
            DescriptorMapper.mapProjectionKind(TypeProjectionHolder.TypeProjectionInfo.ProjectionKind.STAR); fail()
        } catch (e: IllegalArgumentException) {}
        // Each ArrayType adds one [ before its element's descriptor. int is I, so an array of int
        // arrays gives [[I.
        assertEquals("[[I", JvmType.ArrayType(JvmType.ArrayType(JvmType.getIntType())).toString())
        // Object types print as L, then the internal name with slashes, then a semicolon.
        assertEquals("Ljava/lang/String;", JvmType.ObjectType("java/lang/String").toString())
    }

    @Test
    fun visibilitiesRank() {
        // compareVisibility returns a negative number when the receiver is less visible, 0 when
        // equal, and null where two visibilities have no order, as for Internal against Protected.
        assertTrue(Visibilities.Private.compareVisibility(Visibilities.Public)!! < 0)
        assertEquals(0, Visibilities.Public.compareVisibility(Visibilities.Public))
        assertNull(Visibilities.Internal.compareVisibility(Visibilities.Protected))
        // The protected static modifier has no order against Public. It prints as protected
        // followed by a marker comment, and it normalizes to the plain Protected instance.
        assertNull(ProtectedStaticModifier.INSTANCE.compareVisibility(Visibilities.Public))
        assertEquals("protected/*protected static*/", ProtectedStaticModifier.INSTANCE.toString())
        assertSame(Visibilities.Protected, ProtectedStaticModifier.INSTANCE.normalize())
        // ProtectedAndPackageVisibility ranks above Private (1) and below Public (-1), is equal
        // only to itself, and also normalizes to Protected.
        assertEquals(1, ProtectedAndPackageVisibility.compareVisibility(Visibilities.Private))
        assertEquals(-1, ProtectedAndPackageVisibility.compareVisibility(Visibilities.Public))
        assertEquals(0, ProtectedAndPackageVisibility.compareVisibility(ProtectedAndPackageVisibility))
        assertSame(Visibilities.Protected, ProtectedAndPackageVisibility.normalize())
    }

    @Test
    fun functionChecksAndResolvers() {
        // describe returns null when the check passes and a message otherwise. Fn("f") returns
        // Unit, so only the Int check fails.
        assertNull(ReturnTypeChecker.UnitReturnChecker.describe(Fn("f")))
        assertEquals("must return Int", ReturnTypeChecker.IntReturnChecker.describe(Fn("f")))

        val found = ResolvedFunction("found")
        // Each item matches by a fixed flag and resolves to the same found result, so the outcome
        // shows only which item the resolver picked.
        fun item(match: Boolean) = object : FunctionResolverItem {
            override fun matches(functionDescriptor: FunctionDescriptor) = match
            override fun resolve(functionDescriptor: FunctionDescriptor) = found
        }
        // The first item never matches, so found can come only from the second. With no matching
        // item the resolver returns the UNRESOLVED instance, which is checked by identity.
        val resolver = object : OverloadResolver() { override fun getResolvers() = listOf(item(false), item(true)) }
        assertSame(found, resolver.resolve(Fn("f")))
        assertSame(ResolvedFunction.UNRESOLVED, object : OverloadResolver() { override fun getResolvers() = listOf(item(false)) }.resolve(Fn("f")))

        // When declared in an interface, equals taking one java.lang.Object parameter and hashCode
        // with none count as object overrides. toString with a parameter does not, and neither
        // does the same equals declared in the class a.C.
        val objectParam = Param(JClass(FqName("java.lang.Object"), false))
        assertTrue(Fn("equals", listOf(objectParam)).isObjectOverride())
        assertTrue(Fn("hashCode").isObjectOverride())
        assertFalse(Fn("toString", listOf(objectParam)).isObjectOverride())
        assertFalse(Fn("equals", listOf(objectParam), containingDeclaration = JClass(FqName("a.C"), false)).isObjectOverride())
    }

    @Test
    fun overridingStrategyRoutesConflictsAndBindsOverrides() {
        // Records each handleConflict call in order, so the test can check how the two conflict
        // entry points pass their arguments on.
        val conflicts = mutableListOf<Pair<CallableMemberDescriptor, CallableMemberDescriptor>>()
        val strategy = object : OverridingStrategy() {
            override fun handleConflict(conflicting1: CallableMemberDescriptor, conflicting2: CallableMemberDescriptor) {
                conflicts += conflicting1 to conflicting2
            }
            override fun bindFakeOverride(fakeOverride: CallableMemberDescriptor) {}
        }
        var overridden: Collection<CallableMemberDescriptor>? = null
        val sub = object : CallableMemberDescriptor {
            override fun getOverriddenMembers() = emptyList<CallableMemberDescriptor>()
            override fun setOverriddenDescriptors(overriddenDescriptors: Collection<CallableMemberDescriptor>) { overridden = overriddenDescriptors }
        }
        val sup = object : CallableMemberDescriptor {
            override fun setOverriddenDescriptors(overriddenDescriptors: Collection<CallableMemberDescriptor>) {}
            override fun getOverriddenMembers() = emptyList<CallableMemberDescriptor>()
        }
        // Both entry points forward their two arguments to handleConflict unchanged and in order.
        // overrideConflict(sup, sub) records sup to sub, and inheritanceConflict(sub, sup) records
        // sub to sup.
        strategy.overrideConflict(sup, sub)
        strategy.inheritanceConflict(sub, sup)
        assertEquals(listOf(sup to sub, sub to sup), conflicts)
        // The strategy's setOverriddenDescriptors calls the member's own setter with the given
        // collection, which the fake stores in overridden.
        strategy.setOverriddenDescriptors(sub, listOf(sup))
        assertEquals(listOf(sup), overridden)
    }

    /**
     * A property whose getter is either given or null. In the test below a null getter marks a
     * field, and a non-null one marks an accessor-backed property.
     */
    private class Prop(name: String, override val getter: CallableMemberDescriptor?) : PropertyDescriptor {
        override val name = Name.identifier(name)
        override fun setOverriddenDescriptors(overriddenDescriptors: Collection<CallableMemberDescriptor>) {}
        override fun getOverriddenMembers() = emptyList<CallableMemberDescriptor>()
    }

    @Test
    fun javaFieldsOverrideOnlyJavaFieldsOfTheSameName() {
        val checker = OverridabilityChecker()
        val accessor = Prop("get", null)
        // Two same-named fields give OVERRIDABLE. A field paired with an accessor-backed property
        // gives INCOMPATIBLE. Two accessor-backed properties, or two fields with different names,
        // give UNKNOWN, leaving the decision to other rules. The third argument is null in every
        // case.
        assertEquals(ExternalOverridabilityCondition.Result.OVERRIDABLE, checker.isOverridable(Prop("x", null), Prop("x", null), null))
        assertEquals(ExternalOverridabilityCondition.Result.INCOMPATIBLE, checker.isOverridable(Prop("x", accessor), Prop("x", null), null))
        assertEquals(ExternalOverridabilityCondition.Result.UNKNOWN, checker.isOverridable(Prop("x", accessor), Prop("x", accessor), null))
        assertEquals(ExternalOverridabilityCondition.Result.UNKNOWN, checker.isOverridable(Prop("x", null), Prop("y", null), null))
    }

    @Test
    fun annotationsAndSourceElements() {
        class Ann(override val fqName: FqName?) : AnnotationDescriptor
        val deprecated = Ann(FqName("kotlin.Deprecated"))
        val list = AnnotationList(listOf(Ann(FqName("a.B")), deprecated))
        // findAnnotation returns the stored instance whose fqName equals the one asked for, and
        // null when none does. isEmpty follows the list given.
        assertSame(deprecated, list.findAnnotation(FqName("kotlin.Deprecated")))
        assertNull(list.findAnnotation(FqName("a.C")))
        assertFalse(list.isEmpty())
        assertTrue(AnnotationList(emptyList()).isEmpty())

        // The element implements both JavaElement and TypeAnnotated. The source element hands it
        // back unchanged and reports SourceFile.EMPTY as its file.
        val element = object : JavaElement, TypeAnnotated {}
        val source = JavaElementSourceFactory.createSourceElement(element)
        assertSame(element, source.getJavaElement())
        assertSame(SourceFile.EMPTY, source.getContainingFile())
        // An object that is only TypeAnnotated gets past the parameter type but fails a cast
        // inside, so ClassCastException is expected.
        try { JavaElementSourceFactory.createSourceElement(object : TypeAnnotated {}); fail() } catch (e: ClassCastException) {}
    }
}
