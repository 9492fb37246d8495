package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * A stream of values that are delivered to a [FlowCollector] when collected.
 */
public interface Flow<out T> {
    /**
     * Collects the given [Flow] into the [collector].
     */
    public abstract suspend fun collect(collector: FlowCollector<T>)
}
