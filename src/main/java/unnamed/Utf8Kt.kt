/*
 * Guesses whether a byte source holds text by copying at most a 64-byte prefix into a separate
 * buffer and rejecting it if any of the first 16 code points is a control character that is not
 * whitespace.
 */
package unnamed

import okio.Buffer

import java.io.EOFException

/**
 * Returns true if the first 16 code points within the first 64 bytes contain no control characters
 * other than whitespace.
 */
fun Buffer.isProbablyUtf8(): Boolean
{
    try
    {
        val source = Buffer()
        val validUtf8Chars = 16

        // Reading from a copy leaves the receiver unconsumed, and capping at 64 bytes bounds the
        // work for large sources.
        copyTo(source, 0L, size.coerceAtMost(64L))

        var charNum = 0
        // The post-increment lets the loop run at most 16 times, and it stops sooner when a short
        // prefix runs out.
        while (charNum++ < validUtf8Chars && !source.exhausted())
        {
            val isControlChar = source.readUtf8CodePoint().let {
                Character.isISOControl(it) && !Character.isWhitespace(it)
            }

            if (isControlChar)
                return false
        }
        return true
    }
    catch (e: EOFException)
    {
        // Running past the end of the copied bytes is treated as not UTF-8.
        return false
    }
}
