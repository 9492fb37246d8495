/*
 * Checks three coroutine pieces. Adding a Job to EmptyCoroutineContext yields that same Job, a key
 * lookup finds nothing, and fold returns the initial value. ThrowingFlowCollector throws the exact
 * error it holds on every emit. IterableCollector.collectFrom passes a sequence's elements to the
 * subclass's emitAll and emit in order. runBlocking is needed because emit and collectFrom
 * suspend.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The coroutine pieces: the empty context, the throwing collector and the iterable collector. */
@RunWith(RobolectricTestRunner::class)
class CoroutinePiecesTest {
    @Test
    fun emptyContextAndCollectors() = runBlocking {
        val other = Job()
        assertSame(other, EmptyCoroutineContext + other)
        assertNull(EmptyCoroutineContext[Job])
        // The empty context has no elements, so fold never calls the operation and returns 5
        // unchanged.
        assertEquals(5, EmptyCoroutineContext.fold(5) { acc, _ -> acc + 1 })

        val error = IllegalStateException("stop")
        // assertSame checks that the stored exception instance is thrown as it is, not wrapped.
        try { ThrowingFlowCollector(error).emit(1); fail() } catch (e: IllegalStateException) { assertSame(error, e) }

        val got = mutableListOf<Int>()
        val collector = object : IterableCollector<Int>() {
            // emitAll forwards each element to emit, which appends it to got, so the list shows
            // the order in which collectFrom delivered them.
            override suspend fun emitAll(iterator: Iterator<Int>) = iterator.forEach { emit(it) }
            override suspend fun emit(element: Int) { got += element }
        }
        collector.collectFrom(sequenceOf(1, 2, 3))
        assertEquals(listOf(1, 2, 3), got)
    }
}
