/*
 * Exercises small collection and concurrency helpers through direct calls, each test built from
 * fixtures defined inline. A countdown subclass shows the buffered iterator's compute-on-demand
 * contract and its failed state. A backing map shows a values view that writes through until the
 * map is built. A latch-coordinated second thread holds a lock, so the cancellation check runs
 * while the test waits.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

/** The stdlib pieces: buffered iterator, map builder values, cancellable lock, map and collection helpers. */
@RunWith(RobolectricTestRunner::class)
class StdlibPiecesTest {
    private class Countdown(private var n: Int) : AbstractBufferedIterator<Int>() {
        /**
         * n-- passes the current value and then decrements, so Countdown(3) yields 3, 2, 1 and
         * then calls done().
         */
        override fun computeNext() = if (n > 0) setNext(n--) else done()
    }

    @Test
    fun bufferedIteratorHandsOutEachElementOnceThenFails() {
        val it = Countdown(3)
        assertTrue(it.hasNext())
        // A second hasNext must not compute another element, since the sequence still starts at 3.
        assertTrue(it.hasNext())
        assertEquals(listOf(3, 2, 1), it.asSequence().toList())
        try { it.next(); fail() } catch (e: NoSuchElementException) {}

        // This computeNext calls neither setNext nor done: the first hasNext reports false and any
        // later call throws IllegalArgumentException.
        val silent = object : AbstractBufferedIterator<Int>() { override fun computeNext() {} }
        assertFalse(silent.hasNext())
        try { silent.hasNext(); fail("a computeNext without result leaves the iterator failed") } catch (e: IllegalArgumentException) {}
    }

    @Test
    fun mapValuesAreALiveViewUntilTheMapIsBuilt() {
        val backing = BackingMap<String, Int>()
        // "a" and "c" share the value 1.
        backing.put("a", 1); backing.put("b", 2); backing.put("c", 1)
        val values = MapValuesCollection(backing)
        assertEquals(3, values.size)
        // Only one entry goes: the first with value 1 in insertion order ("a"), leaving b=2 and
        // c=1.
        assertTrue(values.remove(1))
        assertEquals(listOf(2, 1), values.toList())
        try { values.add(5); fail() } catch (e: UnsupportedOperationException) {}
        backing.build()
        try { values.removeAll(emptyList()); fail("a built map stays read-only") } catch (e: UnsupportedOperationException) {}
        // The size of 2 shows that the earlier removal through the view reached the backing map.
        assertEquals(2, backing.size)
    }

    @Test
    fun cancellableLockChecksCancellationWhileWaiting() {
        val inner = ReentrantLock()
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        val owner = Thread { inner.lock(); held.countDown(); release.await(); inner.unlock() }
        owner.start()
        held.await()
        var checks = 0
        // The owner thread holds inner, so lock() has to wait. It runs the check while waiting:
        // the first check passes and the second throws.
        val lock = CancellableReentrantLock(inner, Runnable { if (++checks == 2) throw CancellationException() }, { })
        try { lock.lock(); fail() } catch (e: CancellationException) {}
        assertEquals(2, checks)
        release.countDown(); owner.join()
        // With the owner gone the lock is taken, and checks is now past 2, so further checks never
        // throw.
        lock.lock()
        assertTrue(inner.isHeldByCurrentThread)
        lock.unlock()
    }

    @Test
    fun mapAndCollectionHelpers() {
        assertEquals(17, MapFunctions.mapCapacity(12))
        assertEquals(listOf("b" to 2, "a" to 1), MapFunctions.toSortedMap(mapOf("a" to 1, "b" to 2), reverseOrder()).toPairList())
        // Each element maps to its last index, so "a" at 0 and 2 ends up with 2.
        assertEquals(mapOf("a" to 2, "b" to 1), listOf("a", "b", "a").mapToIndex())
        val list = arrayListOf(1, 2)
        // A list that is already an ArrayList comes back as the same object, not a copy.
        assertSame(list, list.toReadOnlyList())
        assertEquals(listOf(7), arrayListOf(7).toReadOnlyList())
        assertEquals("&lt;b&gt;", EscapeMode.HTML.escape("<b>"))
        assertEquals("ab", StringBuilder().appendAll("a", "b").toString())
        assertEquals(3, newArrayOfSameType(arrayOf("x"), 3).size)
        checkRangeBounds(4, 4)
        // Equal arguments pass; a first argument larger than the second throws.
        try { checkRangeBounds(5, 4); fail() } catch (e: IndexOutOfBoundsException) {}
        // null orders before any non-null value.
        assertTrue(compareValues(null, 1) < 0)
    }
}
