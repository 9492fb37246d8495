/*
 * Exposes the stream's internal buffer without copying; bytes at and past size() are unused.
 */
package unnamed

import java.io.ByteArrayOutputStream

internal class ExposedByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {

    fun getBuffer(): ByteArray {
        return buf
    }
}
