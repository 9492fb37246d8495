/*
 * Shows DraftsFragment in a FragmentActivity host that implements ResultCallback3. Koin is
 * restarted around an in-memory repository, an image loader that draws nothing, an alert presenter
 * and the drafts view model. The test lays out the list and reads the rows' titles, then checks
 * that the empty-state view is hidden. It then taps a row's thumbnail and waits until the host has
 * been handed that draft. Koin is stopped after each test, so the next start begins with an empty
 * container.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commitNow
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DraftsFragmentTest {

    /**
     * Collects every draft handed back through onResult, in order, for the final assertion.
     */
    class HostActivity : FragmentActivity(), ResultCallback3 {
        val chosen = mutableListOf<Draft>()
        override fun onResult(draft: Draft) {
            chosen.add(draft)
        }
    }

    /** Keeps the drafts in memory; the editor keeps them in its session files. */
    private class Repository(items: List<Draft>, current: Draft) : ItemRepository {
        /**
         * A MutableStateFlow, so each assignment in delete publishes the shortened list to whoever
         * collects itemsFlow.
         */
        override val itemsFlow = MutableStateFlow(items)
        override val currentFlow: StateFlow<Draft> = MutableStateFlow(current)
        override val current: Draft get() = currentFlow.value
        /**
         * Throws if the screen asks for a draft's storage, which this test never expects.
         */
        override fun getStorageProvider(draft: Draft): OutputDirectories = error("not used")
        override fun insert(draft: Draft) = Unit
        override fun delete(draft: Draft) {
            // Removes every entry that isSameDraft matches, not only the identical object.
            itemsFlow.value = itemsFlow.value.filterNot { it.isSameDraft(draft) }
        }
        override fun update(draft: Draft) = Unit
        override fun copy(draft: Draft): Draft = draft
    }

    /** Draws nothing; Glide has no images to fetch here. */
    private class NoImages : ImageLoader {
        override fun loadImage(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, blurRadius: Int, skipCache: Boolean) = Unit
        override fun loadImageWithCallbacks(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) = Unit
        override fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int) = Unit
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) = Unit
    }

    /**
     * Each draft gets an empty Uri and a folder named after it; the last argument is null.
     */
    private fun draft(name: String, createdAt: Long) = Draft(name, createdAt, Uri.EMPTY, File("drafts/$name"), null)

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Polls the condition for at most 5 s, sleeping 10 ms and draining the main looper each round.
     * On timeout it returns without failing, so the next assertion reports the problem.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * A RecyclerView creates row views only once it is measured and laid out. This forces a 1080 x
     * 1920 pass and reads the title of each attached row, so only rows that fit in that height are
     * returned.
     */
    private fun RecyclerView.titles(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.draftTitle).text.toString() }
    }

    /**
     * The three drafts are created at 1, 2 and 3, with 2 as current. With the current one left
     * out, the list must show 3 then 1, so the second row is old.
     */
    @Test
    fun draftsShowNewestFirstWithoutTheCurrentOneAndATapHandsTheDraftToTheHost() {
        val old = draft("old", 1L)
        val current = draft("current", 2L)
        val newest = draft("newest", 3L)
        val repository = Repository(listOf(old, current, newest), current)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Set before the fragment is added, so its views inflate with an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        stopKoin() // the app's container (MyApplication) gives way to this screen's fixtures
        startKoin {
            androidContext(activity.application)
            modules(module {
                // The same repository instance backs the view model, so the drafts given above are
                // what the screen lists.
                single<ItemRepository> { repository }
                factory<ImageLoader> { NoImages() }
                single<AlertDialogHost> { AlertDialogPresenter(activity) }
                viewModel { DraftsViewModel(get()) }
            })
        }
        val fragment = DraftsFragment.create()
        // commitNow adds the fragment synchronously, so its view exists right after. The looper
        // idle then delivers what the view model has posted.
        activity.supportFragmentManager.commitNow { add(android.R.id.content, fragment) }
        shadowOf(Looper.getMainLooper()).idle()

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        assertEquals(listOf("newest", "old"), list.titles())
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.draftsEmptyDescriptionView).visibility)

        // Row 1 holds old, so clicking its thumbnail must hand exactly that draft to the host.
        list.getChildAt(1).findViewById<View>(R.id.draftItemThumbnailImage).performClick()
        idleUntil { activity.chosen.isNotEmpty() }
        assertEquals(listOf(old), activity.chosen)
    }
}
