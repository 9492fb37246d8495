/*
 * Checks the version classes through direct construction and by reading ints from a byte stream.
 * It covers ordering, equality, text and the compatibility checks of Version, SemanticVersion and
 * JvmMetadataVersion.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/** The binary versions: reading, ordering, equality, text and the compatibility rules. */
@RunWith(RobolectricTestRunner::class)
class VersionTest {
    /**
     * DataOutputStream writes each int as four big-endian bytes, which is the layout Version.read
     * is given.
     */
    private fun stream(vararg ints: Int): ByteArrayInputStream {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use { d -> ints.forEach { d.writeInt(it) } }
        return ByteArrayInputStream(out.toByteArray())
    }

    @Test
    fun readCompareAndRender() {
        val read = Version.read(stream(3, 1, 0, 7))
        assertEquals(Version.CURRENT, read)
        assertTrue(read.isCompatible())
        assertFalse(Version(1, 1).isCompatible())
        assertEquals("unknown", Version.read(stream(0)).toString())
        // Rendering stops at the first negative component, so (1, -1, 3) prints "1".
        assertEquals("1", Version(1, -1, 3).toString())
        // An extra component makes the versions unequal.
        assertNotEquals(Version(1, 0, 7), Version(1, 0, 7, 1))
        assertNotEquals(Version(1, 0, 3), SemanticVersion.CURRENT)
        assertEquals("1.0.3", SemanticVersion.CURRENT.toString())
        assertTrue(Version(1, 4, 0).isAtMost(1, 5, 0))
        // Components compare left to right: 1.4.2 beats 1.4.1 at the third and loses to 2.0.0 at
        // the first.
        assertTrue(Version(1, 4, 2).isAtLeast(Version(1, 4, 1)))
        assertFalse(Version(1, 4, 2).isAtLeast(2, 0, 0))
    }

    @Test
    fun metadataVersionCompatibility() {
        // 1.5.0 is accepted, while 1.6.0, 2.0.0 and the two-component 1.0 are not.
        assertTrue(JvmMetadataVersion(1, 5, 0).isCompatible)
        assertFalse(JvmMetadataVersion(1, 6, 0).isCompatible)
        assertFalse(JvmMetadataVersion(1, 0).isCompatible)
        assertFalse(JvmMetadataVersion(2, 0, 0).isCompatible)
        // With the flag set, 1.5.0 is refused while 1.4.0 is accepted.
        assertFalse(JvmMetadataVersion(intArrayOf(1, 5, 0), true).isCompatible)
        assertTrue(JvmMetadataVersion(intArrayOf(1, 4, 0), true).isCompatible)
    }
}
