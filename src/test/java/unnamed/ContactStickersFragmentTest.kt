/*
 * Robolectric tests for the sticker sheet. open builds a HostActivity and replaces the app's Koin
 * container with one that supplies a fake sticker loader, an image loader, a zero task delay and
 * the view model factory. It then shows ContactStickersFragment as a dialog and drains the main
 * looper. PagedLoader serves filtered slices of a fixed list and records every query and offset,
 * which the tests compare against what the grid shows. idleUntil alternates short sleeps with
 * looper drains until the loaded state appears. tearDown stops Koin so that each test starts a
 * fresh container.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.widget.EditorSearchView
import com.fenriro.sdk.veui.ui.ResultListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContactStickersFragmentTest {

    /**
     * The fragment hands a picked sticker to its host through ResultListener. picked keeps each
     * pick so the test can inspect it.
     */
    class HostActivity : AppCompatActivity(), ResultListener {
        val picked = mutableListOf<StickerEffectCreationParams>()
        override fun onResult(params: StickerEffectCreationParams) {
            picked.add(params)
        }

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // The theme is set before super.onCreate so that the Material views inflated by the
            // sheet find a MaterialComponents theme.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
            super.onCreate(savedInstanceState)
        }
    }

    /** Serves pages from a fixed list, or throws the given error from page [failFrom] on; records each query asked. */
    private class PagedLoader(private val all: List<Sticker>, private val error: ResolutionException? = null, private val failFrom: Int = 0) : StickerLoader {
        val asked = mutableListOf<Pair<String, Int>>()
        override suspend fun loadStickers(query: String, pageNumber: Int): StickerPage {
            // The list is locked so that loads running at the same time append their entries
            // without losing any.
            synchronized(asked) { asked.add(query to pageNumber) }
            // With the default failFrom of 0, a given error fails every page. With failFrom 20,
            // the page at offset 0 still succeeds and only the page at offset 20 fails.
            if (pageNumber >= failFrom) error?.let { throw it }
            val found = all.filter { it.title.contains(query) }
            // pageNumber is used as an item offset, not a page index. With 50 stickers, pageNumber
            // 20 returns items 21 to 40, and pageNumber 40 returns the last 10.
            val page = found.drop(pageNumber).take(20)
            // The pagination carries the offset asked for, the total number of matches and the
            // size of this slice.
            return StickerPage(page, StickerPagination(pageNumber, found.size, page.size))
        }

        override suspend fun loadStickerFile(target: File, stickerId: String) = Unit
    }

    /** Hands every sticker preview back as the same 1x1 GIF, decoded by Glide's GIF decoder. */
    private class OnePixelGifs(private val context: android.content.Context) : ImageLoader {
        override fun loadImage(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, blurRadius: Int, skipCache: Boolean) = Unit
        override fun loadImageWithCallbacks(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) = Unit
        override fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int) = Unit
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
            // The bytes form the 1x1 preview image that Glide's GIF parser reads below.
            val bytes = byteArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80.toByte(), 0, 0, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0, 0, 0,
                0x21, 0xF9.toByte(), 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B)
            val data = java.nio.ByteBuffer.wrap(bytes)
            val pool = com.bumptech.glide.Glide.get(context).bitmapPool
            val header = com.bumptech.glide.gifdecoder.GifHeaderParser().setData(data).parseHeader()
            val decoder = com.bumptech.glide.gifdecoder.StandardGifDecoder(com.bumptech.glide.load.resource.gif.GifBitmapProvider(pool), header, data)
            // The decoder must advance to its first frame before nextFrame returns a bitmap.
            decoder.advance()
            val frame = decoder.nextFrame!!
            // The drawable is handed back at once, inside loadGif, with no transformation and a
            // 1x1 size, so the picked sticker has a square preview.
            onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable(context, decoder, com.bumptech.glide.load.resource.UnitTransformation.get(), 1, 1, frame))
        }
    }

    /**
     * No callback ever fires, so no preview drawable is ever produced. It serves the tests that
     * never pick a sticker.
     */
    private class NoImages : ImageLoader {
        override fun loadImage(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, blurRadius: Int, skipCache: Boolean) = Unit
        override fun loadImageWithCallbacks(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) = Unit
        override fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int) = Unit
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) = Unit
    }

    /**
     * Even numbers are titled cat and odd numbers dog. Of stickers 1 to 6, only 2, 4 and 6 match
     * the query "cat".
     */
    private fun sticker(i: Int) = Sticker("id$i", "https://stickers.test/$i.gif", "https://stickers.test/$i-hd.gif", if (i % 2 == 0) "cat $i" else "dog $i")

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idleUntil(condition: () -> Boolean) {
        // After five seconds the loop gives up without failing. The assertion that follows then
        // reports what is missing.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Sleeping lets loads that run outside the main looper finish, and idling then runs
            // whatever they posted back to it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun open(loader: StickerLoader, images: (android.content.Context) -> ImageLoader = { NoImages() }): Pair<HostActivity, ContactStickersFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        stopKoin() // the app's container (MyApplication) gives way to this screen's fixtures
        startKoin {
            androidContext(activity.application)
            modules(module {
                // A task delay of zero makes loads start without waiting.
                single(named("taskDelayMs")) { 0L }
                single<StickerLoader> { loader }
                // factory builds a new image loader on each request, using the activity as the
                // context for images.
                factory<ImageLoader> { images(activity) }
                // The view model is created through TaskViewModelFactory, which receives the Koin
                // scope and the parameters given at injection.
                viewModel { TaskViewModelFactory(this, it) }
            })
        }
        val fragment = ContactStickersFragment.create()
        // The tag lets the pick test check through the fragment manager that the sheet was
        // dismissed.
        fragment.show(activity.supportFragmentManager, "EditorStickersDialog")
        // Idling runs the pending fragment transaction, so the view exists when open returns.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    private fun RecyclerView.laidOut(): RecyclerView {
        // The RecyclerView gets no child views until it is measured and laid out. Exact 1080 by
        // 1920 specs give it a fixed screen to fill.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return this
    }

    @Test
    fun sheetListsTheLoadersStickersInFourColumns() {
        val loader = PagedLoader((1..6).map(::sticker))
        val (_, fragment) = open(loader)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.editorStickersRecyclerView)
        idleUntil { list.adapter?.itemCount == 6 }

        assertEquals(6, list.adapter?.itemCount)
        // One request is made, with an empty query and offset 0, because all six stickers fit in
        // the first page.
        assertEquals(listOf("" to 0), loader.asked)
        list.laidOut()
        // All six stickers fit on the 1080 by 1920 screen, so each has a child view.
        assertEquals(6, list.childCount)
        // Four columns: the fifth sticker starts the second row.
        assertEquals(list.getChildAt(0).left, list.getChildAt(4).left)
        assertTrue(list.getChildAt(4).top > list.getChildAt(0).top)
        // The no-stickers message stays hidden when results arrive.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.editorStickersNoStickers).visibility)
    }

    @Test
    fun pickingAStickerHandsItsParamsToTheHostAndClosesTheSheet() {
        val (activity, fragment) = open(PagedLoader((1..6).map(::sticker)), ::OnePixelGifs)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.editorStickersRecyclerView)
        idleUntil { list.adapter?.itemCount == 6 }
        list.laidOut()

        // Child 2 is the third sticker, sticker(3), whose id is id3 and whose title is dog 3.
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, activity.picked.size)
        val picked = activity.picked.single()
        assertEquals("id3", picked.id)
        assertEquals("dog 3", picked.title)
        assertEquals("https://stickers.test/3-hd.gif", picked.hiResUrl)
        // A square preview keeps the sticker square.
        assertEquals(picked.width, picked.height)
        assertTrue(picked.width > 0)
        // Once the sheet is dismissed, no fragment is left under its tag.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("EditorStickersDialog"))
    }

    @Test
    fun typingASearchReloadsTheGridWithThatQuery() {
        val loader = PagedLoader((1..6).map(::sticker))
        val (_, fragment) = open(loader)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.editorStickersRecyclerView)
        idleUntil { list.adapter?.itemCount == 6 }

        // Setting the text works like typing into the search bar.
        fragment.requireView().findViewById<EditorSearchView>(R.id.editorStickersSearchView).text = "cat"
        // The search bar waits 300 ms after the last keystroke.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        // The second request carries the query, and its results are the three cat stickers: 2, 4
        // and 6.
        idleUntil { loader.asked.size == 2 && list.adapter?.itemCount == 3 }
        assertEquals("cat" to 0, loader.asked.last())
        assertEquals(3, list.adapter?.itemCount)
    }

    @Test
    fun scrollingNearTheEndLoadsTheNextPageOnce() {
        val loader = PagedLoader((1..50).map(::sticker))
        // The view model is built directly, without a fragment, and starts loading the first page
        // on its own.
        val viewModel = EditorStickersViewModel(loader, 0L)
        // The first page holds 20 of the 50 stickers.
        idleUntil { viewModel.itemsLiveData.value?.size == 20 }

        // 20 of 50 shown: position 5 is not near the end, position 12 is.
        viewModel.loadMoreIfNeeded("", 5)
        viewModel.loadMoreIfNeeded("", 12)
        idleUntil { viewModel.itemsLiveData.value?.size == 40 }
        // The near-end position asks for the page at offset 20. Position 5 asked for nothing.
        assertEquals(listOf("" to 0, "" to 20), loader.asked)
        assertEquals(40, viewModel.itemsLiveData.value?.size)

        // Position 35 is near the end of 40 items, so the page at offset 40 brings the last 10.
        viewModel.loadMoreIfNeeded("", 35)
        idleUntil { viewModel.itemsLiveData.value?.size == 50 }
        viewModel.loadMoreIfNeeded("", 49)
        // Draining the looper lets any request started by position 49 show up before the list of
        // requests is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // All 50 loaded: nothing more is asked.
        assertEquals(listOf("" to 0, "" to 20, "" to 40), loader.asked)
    }

    @Test
    fun aFailedNextPageKeepsTheStickersAndOnlyToastsTheError() {
        // The first page of 20 succeeds. Every request from offset 20 on throws the failure.
        val loader = PagedLoader((1..30).map(::sticker), ResolutionException.Failure, failFrom = 20)
        val (_, fragment) = open(loader)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.editorStickersRecyclerView)
        idleUntil { list.adapter?.itemCount == 20 }

        // Laying out the first page shows its last sticker, which asks for the next page.
        list.laidOut()
        // The toast shows that the failed second page was handled.
        idleUntil { org.robolectric.shadows.ShadowToast.getLatestToast() != null }

        assertEquals(listOf("" to 0, "" to 20), loader.asked)
        val toast = org.robolectric.shadows.ShadowToast.getLatestToast().view as android.widget.TextView
        // The failure is reported as a toast with this text.
        assertEquals("Network connection failure", toast.text.toString())
        // The 20 stickers already loaded stay in the grid.
        assertEquals(20, list.adapter?.itemCount)
        // A failed later page does not switch to the no-connection view.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.editorStickersNoConnection).visibility)
    }

    @Test
    fun anEmptyResultShowsNoStickers() {
        // With no stickers at all, every query matches nothing.
        val (_, fragment) = open(PagedLoader(emptyList()))
        val noStickers = fragment.requireView().findViewById<View>(R.id.editorStickersNoStickers)
        idleUntil { noStickers.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, noStickers.visibility)
        // The grid stays empty while the no-stickers message is shown.
        assertEquals(0, fragment.requireView().findViewById<RecyclerView>(R.id.editorStickersRecyclerView).adapter?.itemCount)
    }

    @Test
    fun aFailedLoadShowsNoConnectionAndRetryAsksAgain() {
        // With failFrom left at 0, even the first page fails.
        val loader = PagedLoader(emptyList(), ResolutionException.Failure)
        val (_, fragment) = open(loader)
        val noConnection = fragment.requireView().findViewById<View>(R.id.editorStickersNoConnection)
        idleUntil { noConnection.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, noConnection.visibility)
        // The failure shows the no-connection view, not the no-stickers message.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.editorStickersNoStickers).visibility)

        fragment.requireView().findViewById<View>(R.id.editorStickersRetryButton).performClick()
        idleUntil { loader.asked.size == 2 }
        // Retry asks for the first page again with the same empty query.
        assertEquals(listOf("" to 0, "" to 0), loader.asked)
    }
}
