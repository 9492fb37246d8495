/*
 * Checks name and signature helpers for Kotlin metadata. A fake resolver serves a fixed string
 * table, from which class ids, names and member signatures are resolved. The file also covers
 * property names derived from accessor names, and the type and requirement tables.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Names read from a string table, the type and requirement tables, property names from accessor names, array class ids and JVM member signatures. */
@RunWith(RobolectricTestRunner::class)
class NamesAndSignaturesTest {
    /**
     * Index 0 is a qualified class name, 1 a special name, 2 and 3 a member name and its
     * descriptor, and 4 the one local class.
     */
    private val table = listOf("kotlin/collections/Map.Entry", "<init>", "size", "()I", "Local")
    private val resolver = object : NameResolver {
        override fun getString(index: Int) = table[index]
        override fun getQualifiedClassName(index: Int) = table[index]
        override fun isLocalClassName(index: Int) = index == 4
    }

    @Test
    fun namesFromTheStringTable() {
        val entry = resolver.getClassId(0)
        // The package is the part before the last slash, with slashes turned into dots.
        assertEquals(FqName("kotlin.collections"), entry.packageFqName)
        assertEquals("kotlin/collections/Map.Entry", entry.toString())
        assertEquals(ClassId.fromString("kotlin/collections/Map.Entry"), entry)
        assertTrue(resolver.getClassId(4).isLocal)
        assertTrue(resolver.getName(1).isSpecial)
        assertEquals("size", resolver.getName(2).asString())
        assertTrue(FqName("kotlin.collections").isSubpackageOf(FqName("kotlin")))
        // Subpackage checks go by whole segments, so "kotlinx" is not under "kotlin" even though
        // its text starts the same way.
        assertFalse(FqName("kotlinx.coroutines").isSubpackageOf(FqName("kotlin")))

        // Depth 2 wraps the element class in Array twice.
        val ints = ArrayClassId(ClassId.fromString("kotlin/Int"), 2)
        assertEquals("kotlin/Array<kotlin/Array<kotlin/Int>>", ints.toString())
        assertNotEquals(ints, ArrayClassId(ClassId.fromString("kotlin/Int"), 1))
    }

    @Test
    fun memberSignatures() {
        val method = JvmSignature.MethodSignature("size", "()I")
        val property = JvmSignature.PropertySignature("size", "()I")
        // Methods print as name:descriptor and properties as name and descriptor run together, and
        // the two kinds never compare equal.
        assertEquals("size:()I", method.toString())
        assertEquals("size()I", property.toString())
        assertFalse(method == (property as JvmSignature))
        // A method key joins name and descriptor with #.
        assertEquals("size#()I", MemberSignature.fromSignature(method).signature)
        // Indices 2 and 3 resolve to "size" and "()I", giving the same key as the property
        // signature built by hand.
        assertEquals(MemberSignature.fromSignature(property), MemberSignature.fromProto(resolver, SignatureProtos.MemberMessage(2, 3)))
        // withIndex appends @ and the index.
        assertEquals("size()I@1", MemberSignature.withIndex(MemberSignature.fromSignature(property), 1).signature)
    }

    @Test
    fun propertyNamesFromAccessorNames() {
        fun names(method: String) = propertyAccessorNames(Name.identifier(method)).map { it?.asString() }
        // A leading run of capitals is lowercased as one word. When more text follows, the run's
        // last capital starts the next word, so getURLPath gives urlPath.
        assertEquals(listOf("url"), names("getURL"))
        assertEquals(listOf("urlPath"), names("getURLPath"))
        // An is-prefixed name is kept whole.
        assertEquals(listOf("isOpen"), names("isOpen"))
        // getter has no capital after "get", so there is no property name and the result is a
        // single null.
        assertEquals(listOf(null), names("getter"))
        // A setter maps to both names a property could have, plain and is-prefixed.
        assertEquals(listOf("name", "isName"), names("setName"))
        // keySet gives keys, while a name with no accessor prefix, such as run, gives nothing.
        assertEquals(listOf("keys"), names("keySet"))
        assertEquals(emptyList<String>(), names("run"))
    }

    @Test
    fun typeAndRequirementTables() {
        val plain = Type.newBuilder().build()
        // Entries from firstNullableIndex on are nullable, so index 0 is not and 1 and 2 are; with
        // the default, the single entry is not.
        val types = TypeList(TypeTable(listOf(plain, plain, plain), firstNullableIndex = 1))
        assertEquals(listOf(false, true, true), (0..2).map { types.getType(it).nullable })
        assertFalse(TypeList(TypeTable(listOf(plain))).getType(0).nullable)

        val requirement = object : Requirement {}
        val requirements = RequirementList.fromTable(RequirementTable(listOf(requirement)))
        assertEquals(requirement, requirements.getRequirement(0))
        // An index out of range gives null rather than an exception.
        assertEquals(null, requirements.getRequirement(-1))
        // An empty table yields the shared empty list.
        assertEquals(RequirementList.empty, RequirementList.fromTable(RequirementTable(emptyList())))
    }
}
