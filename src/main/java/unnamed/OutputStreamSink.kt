/*
 * Adapts an OutputStream to the Sink interface: a write drains segments from the head of a
 * ByteSource into the stream, while close and flush pass straight through.
 */
package unnamed

import java.io.OutputStream

internal class OutputStreamSink(
    private val output: OutputStream,
    private val timeoutDelegate: Timeout
) : Sink {
    override fun close() = output.close()

    override fun flush() = output.flush()

    override fun timeout() = timeoutDelegate

    override fun toString() = "sink($output)"

    override fun write(source: ByteSource, byteCount: Long) {
        Util.checkOffsetAndCount(source.size(), 0L, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            // The timeout is checked before each chunk, so a long write can stop partway with some
            // bytes already sent.
            timeoutDelegate.throwIfReached()
            val segment = source.head!!
            val copyCount = minOf(remaining, (segment.limit - segment.pos).toLong()).toInt()
            output.write(segment.data, segment.pos, copyCount)
            segment.pos += copyCount
            remaining -= copyCount
            source.setSize(source.size() - copyCount)
            // A fully drained segment is unlinked and recycled; a partly read one stays at the
            // head. For example, 10 bytes over segments of 4 and 8 empties the first and leaves 2
            // in the second.
            if (segment.pos == segment.limit) {
                source.head = segment.pop()
                SegmentPool.recycle(segment)
            }
        }
    }
}
