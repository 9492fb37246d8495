/*
 * Keeps discarded BufferSegments for reuse in a set of buckets picked by thread id, so threads
 * contend less. Each bucket is a lock-free linked stack, and the head segment's limit field stores
 * the bucket's total byte count. recycle pushes onto the stack and take pops from it. During a
 * take the bucket holds the EMPTY sentinel, so other callers on that bucket allocate a new segment
 * or drop theirs instead of racing.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

/**
 * A striped pool of [BufferSegment]s guarded by a few [AtomicReference]s.
 */
object SegmentPool
{
    /**
     * The maximum number of bytes to pool.
     */
    private const val MAX_SIZE = 64 * 1024 // 64 KiB.

    /**
     * A sentinel segment indicating the bucket in the pool was just taken off the stack, but the next element has not
     * yet been written.
     */
    private val EMPTY = BufferSegment(ByteArray(0), 0, 0, false, false)

    /**
     * The number of hash buckets.
     */
    private val bucketCount: Int

    /**
     * Hash buckets, a stripe of thread-safe stacks for reading and writing the pool.
     */
    private val hashBuckets: Array<AtomicReference<BufferSegment?>>

    init
    {
        // Rounds to the smallest power of two at or above the processor count: 4 processors give
        // 7, so 4 buckets, and 6 give 11, so 8 buckets.
        var tmpBucketCount = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)
        bucketCount = tmpBucketCount

        hashBuckets = Array(tmpBucketCount)
        { AtomicReference<BufferSegment?>() }
    }

    // Masking works only because bucketCount is a power of two: with 8 buckets, thread id 13 gives
    // 13 and 7, which is bucket 5.
    private val currentBucket: AtomicReference<BufferSegment?>
        get() = hashBuckets[(Thread.currentThread().id and (bucketCount - 1L)).toInt()]

    @JvmStatic
    fun recycle(segment: BufferSegment)
    {
        // Only segments already unlinked from any chain may be pooled.
        require(segment.next == null && segment.prev == null)

        if (segment.shared)
            return // This segment cannot be recycled.
        val bucket = currentBucket

        val next = bucket.get()
        if (next === EMPTY)
            return // A take() is in progress.

        // Totals grow by 8192 per push, so the head's limit reads 8192, 16384 and so on, and after
        // 8 segments it reaches 65536 and further segments are refused.
        val byteCount = if (next != null) next.limit else 0
        if (byteCount >= MAX_SIZE)
            return // Pool is full.

        segment.next = next
        segment.pos = 0
        segment.limit = byteCount + 8192

        if (!bucket.compareAndSet(next, segment)) segment.next = null // Another thread changed the bucket; drop this segment.
    }

    @JvmStatic
    fun take(): BufferSegment
    {
        val bucket = currentBucket

        // Swapping in EMPTY claims the bucket, so two takes can never pop the same head.
        val first = bucket.getAndSet(EMPTY)
        if (first === EMPTY)
            return BufferSegment() // We didn't get a segment. Allocate one!
        if (first == null)
        {
            // The bucket was empty. Replace the sentinel with null.
            bucket.set(null)
            return BufferSegment()
        }

        // Writing the next segment back releases the claim, and resetting limit clears the byte
        // total the head was carrying.
        bucket.set(first.next)
        first.next = null
        first.limit = 0
        return first
    }
}
