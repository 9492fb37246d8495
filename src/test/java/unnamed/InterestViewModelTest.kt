/*
 * Checks that InterestViewModel debounces searches: a second query inside the 100 ms task delay
 * replaces the first, so only the last text is looked up.
 */
package unnamed

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InterestViewModelTest {

    @Test
    fun `typing within the task delay looks up only the last query`() {
        // The list is synchronized and paired with a latch because the lookup may run on another
        // thread.
        val queries = Collections.synchronizedList(mutableListOf<String>())
        val looked = CountDownLatch(1)
        val lookup = object : ItemLookup {
            override fun lookup(key: String): InterestsResult {
                queries.add(key)
                looked.countDown()
                return InterestsResult.Success(emptyList())
            }
        }
        val viewModel = InterestViewModel(lookup, taskDelayMs = 100L)

        viewModel.searchInterests("sp")
        // 50 ms is under the delay, so the first search has not fired when the second arrives. The
        // further 150 ms lets the second one fire.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        viewModel.searchInterests("sport")
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)

        assertTrue(looked.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("sport"), queries.toList())
    }
}
