package unnamed

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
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

    class HostActivity : AppCompatActivity(), ResultListener {
        val picked = mutableListOf<StickerEffectCreationParams>()
        override fun onResult(params: StickerEffectCreationParams) {
            picked.add(params)
        }

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
            super.onCreate(savedInstanceState)
        }
    }

    /** Serves pages from a fixed list, or throws the given error; records each query asked. */
    private class PagedLoader(private val all: List<Sticker>, private val error: ResolutionException? = null) : StickerLoader {
        val asked = mutableListOf<Pair<String, Int>>()
        override suspend fun loadStickers(query: String, pageNumber: Int): StickerPage {
            synchronized(asked) { asked.add(query to pageNumber) }
            error?.let { throw it }
            val found = all.filter { it.title.contains(query) }
            val page = found.drop(pageNumber).take(20)
            return StickerPage(page, StickerPagination(pageNumber, found.size, page.size))
        }

        override suspend fun loadStickerFile(target: File, stickerId: String) = Unit
    }

    private class NoImages : ImageLoader {
        override fun loadImage(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, blurRadius: Int, skipCache: Boolean) = Unit
        override fun loadImageWithCallbacks(view: ImageView, uri: Uri, placeholderResId: Int?, errorResId: Int?, crossFade: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) = Unit
        override fun loadWithSize(view: ImageView, uri: Uri, crossFade: Boolean, width: Int, height: Int) = Unit
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) = Unit
    }

    private fun sticker(i: Int) = Sticker("id$i", "https://stickers.test/$i.gif", "https://stickers.test/$i-hd.gif", if (i % 2 == 0) "cat $i" else "dog $i")

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun open(loader: StickerLoader): Pair<HostActivity, ContactStickersFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        startKoin {
            androidContext(activity.application)
            modules(module {
                single(named("taskDelayMs")) { 0L }
                single<StickerLoader> { loader }
                factory<ImageLoader> { NoImages() }
                viewModel { TaskViewModelFactory(this, it) }
            })
        }
        val fragment = ContactStickersFragment.create()
        fragment.show(activity.supportFragmentManager, "EditorStickersDialog")
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    private fun RecyclerView.laidOut(): RecyclerView {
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
        assertEquals(listOf("" to 0), loader.asked)
        list.laidOut()
        assertEquals(6, list.childCount)
        // Four columns: the fifth sticker starts the second row.
        assertEquals(list.getChildAt(0).left, list.getChildAt(4).left)
        assertTrue(list.getChildAt(4).top > list.getChildAt(0).top)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.editorStickersNoStickers).visibility)
    }

    @Test
    fun anEmptyResultShowsNoStickers() {
        val (_, fragment) = open(PagedLoader(emptyList()))
        val noStickers = fragment.requireView().findViewById<View>(R.id.editorStickersNoStickers)
        idleUntil { noStickers.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, noStickers.visibility)
        assertEquals(0, fragment.requireView().findViewById<RecyclerView>(R.id.editorStickersRecyclerView).adapter?.itemCount)
    }

    @Test
    fun aFailedLoadShowsNoConnectionAndRetryAsksAgain() {
        val loader = PagedLoader(emptyList(), ResolutionException.Failure)
        val (_, fragment) = open(loader)
        val noConnection = fragment.requireView().findViewById<View>(R.id.editorStickersNoConnection)
        idleUntil { noConnection.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, noConnection.visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.editorStickersNoStickers).visibility)

        fragment.requireView().findViewById<View>(R.id.editorStickersRetryButton).performClick()
        idleUntil { loader.asked.size == 2 }
        assertEquals(listOf("" to 0, "" to 0), loader.asked)
    }
}
