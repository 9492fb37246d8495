/*
 * Checks that ClassLoaderClassFinder resolves class ids and class references to classes loaded by
 * the test's class loader, and returns null when nothing matches. It also checks that serialized
 * built-in package data is found for Kotlin packages and not for Java ones. Ref is a minimal
 * ClassReference that carries only a name.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Finding Kotlin classes and serialized built-ins through a class loader. */
@RunWith(RobolectricTestRunner::class)
class ClassFinderTest {
    class Nested

    private class Ref(override val fqName: FqName?) : ClassReference {
        override val isInterface = false
    }

    @Test
    fun findsKotlinClassesAndBuiltIns() {
        val finder = ClassLoaderClassFinder(ClassFinderTest::class.java.classLoader!!)
        assertEquals(Pair::class.java, finder.resolveByClassId(ClassId.fromString("kotlin/Pair"))!!.klass)
        // In a class id the package is separated by slashes and the nested class by a dot after
        // the outer class.
        assertEquals(Nested::class.java, finder.resolveByClassId(ClassId.fromString("unnamed/ClassFinderTest.Nested"))!!.klass)
        assertEquals(Pair::class.java, finder.resolveByJavaClass(Ref(FqName("kotlin.Pair")))!!.klass)
        assertNull("a Java class has no Kotlin metadata", finder.resolveByClassId(ClassId.fromString("java/lang/String")))
        assertNull(finder.resolveByClassId(ClassId.fromString("no/such/Type")))
        // A reference with no qualified name resolves to null instead of throwing.
        assertNull(finder.resolveByJavaClass(Ref(null)))

        // findPackage returns a stream for the built-ins of kotlin.collections. use closes it, and
        // a read of zero or more shows that at least one byte is there.
        finder.findPackage(FqName("kotlin.collections")).use { assertNotNull(it); assertEquals(true, it!!.read() >= 0) }
        // A Java package has no serialized built-ins, so no stream is returned.
        assertNull(finder.findPackage(FqName("java.util")))
    }
}
