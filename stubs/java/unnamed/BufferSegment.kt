/*
 * Stand-in for okio's internal buffer segment, which SegmentPool pools: an 8 KiB byte block with
 * its read and write positions, whether its bytes are shared with another segment or owned, and
 * its neighbours in a circular list.
 */
package unnamed

class BufferSegment {
    @JvmField val data: ByteArray
    @JvmField var pos: Int = 0
    @JvmField var limit: Int = 0
    @JvmField var shared: Boolean = false
    @JvmField var owner: Boolean = false
    @JvmField var next: BufferSegment? = null
    @JvmField var prev: BufferSegment? = null

    constructor() {
        this.data = ByteArray(SIZE)
        this.owner = true
        this.shared = false
    }

    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean, owner: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = owner
    }

    companion object {
        const val SIZE = 8192
    }
}
