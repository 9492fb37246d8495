/*
 * A collector whose every emit throws the stored error.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ThrowingFlowCollector(
    @JvmField val error: Throwable
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        throw error
    }
}
