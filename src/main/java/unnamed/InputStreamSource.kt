/*
 * Adapts a blocking InputStream to StreamSource: each read checks the timeout, then copies bytes
 * straight into the sink's tail segment, and a known Android socket AssertionError is rethrown as
 * IOException.
 */
package unnamed

import java.io.IOException
import java.io.InputStream

internal class InputStreamSource(
    private val input: InputStream,
    private val timeout: Timeout
) : StreamSource {

    override fun close() {
        input.close()
    }

    override fun read(sink: ByteSource, byteCount: Long): Long {
        if (byteCount == 0L) {
            return 0
        }
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }

        try {
            timeout.throwIfReached()
            // Asks for a tail segment with room for at least one byte.
            val tail = sink.writableSegment( 1)
            // read no more than the free space left in the 8192-byte tail segment
            val maxToCopy = Math.min(byteCount, (8192 - tail.limit).toLong())
            val bytesRead = input.read(tail.data, tail.limit, maxToCopy.toInt())
            if (bytesRead == -1) {
                // At end of stream an empty tail is unlinked and recycled, so the sink keeps no
                // empty segment.
                if (tail.pos == tail.limit) {
                    sink.head = tail.pop()
                    SegmentPool.recycle(tail)
                }
                return -1
            }
            tail.limit += bytesRead
            // Bytes went straight into the segment array, so the sink's size is updated here.
            sink.setSize( sink.getSize() + bytesRead.toLong())
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            if (Util.isAndroidGetsocknameError(e)) throw IOException(e)
            throw e
        }

    }

    override fun timeout(): Timeout {
        return timeout
    }

    override fun toString(): String {
        return "source($input)"
    }

}
