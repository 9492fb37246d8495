/*
 * collectFrom hands a sequence's lazy iterator to emitAll; emit handles single elements.
 */
package unnamed

abstract class IterableCollector<T> {

    abstract suspend fun emitAll(iterator: Iterator<T>)

    abstract suspend fun emit(element: T)

    suspend fun collectFrom(sequence: Sequence<T>) {
        emitAll(
            sequence.iterator()
        )
    }
}
