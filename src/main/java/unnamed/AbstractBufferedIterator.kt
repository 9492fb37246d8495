/*
 * Lets subclasses produce elements lazily by implementing computeNext, which either sets the next
 * value or signals the end. hasNext computes at most one element ahead and caches it, and next
 * hands it out and clears the cache.
 */
package unnamed

abstract class AbstractBufferedIterator<T> : Iterator<T> {
    private var state = BackingEnum.NotReady
    private var value: T? = null

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        // Marking the value consumed makes the next hasNext compute a fresh element.
        state = BackingEnum.NotReady
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    // Must call setNext or done; otherwise the iterator is left failed
    protected abstract fun computeNext()

    override fun hasNext(): Boolean {
        // require throws IllegalArgumentException if the previous computeNext neither supplied a
        // value nor signalled the end.
        require(state != BackingEnum.Failed)
        return when (state) {
            BackingEnum.Done -> false
            BackingEnum.Ready -> true
            else -> tryToComputeNext()
        }
    }

    private fun tryToComputeNext(): Boolean {
        // Set before computing, so a computeNext that throws or returns without a result leaves
        // the iterator failed.
        state = BackingEnum.Failed
        computeNext()
        return state == BackingEnum.Ready
    }

    protected fun done() {
        state = BackingEnum.Done
    }

    protected fun setNext(value: T) {
        this.value = value
        
        state = BackingEnum.Ready
    }
}
