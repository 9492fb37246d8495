/*
 * Holds version numbers, with 1.0.7 as the current one, and reads a version from a binary stream;
 * compatibility is judged against CURRENT by Version2's isCompatibleWith.
 */
package unnamed

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

open class Version(vararg numbers: Int) : Version2(*numbers) {
    companion object {
        @JvmField
        val CURRENT = Version(1, 0, 7)

        init {
            // An empty version is built once at class load and not kept.
            Version()
        }

        @Throws(IOException::class)
        fun read(stream: InputStream): Version {
            val din = DataInputStream(stream)
            // The format is an int count followed by that many ints, so a count of 3 then 1, 0, 7
            // gives CURRENT; a count of zero or less reads nothing and gives an empty version.
            val count = din.readInt()
            return Version(*(1..count).map { din.readInt() }.toIntArray())
        }
    }

    fun isCompatible(): Boolean {
        return isCompatibleWith(CURRENT)
    }
}
