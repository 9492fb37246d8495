/*
 * Runs the sticker loader against the shared local backend server. One test takes the loader from
 * the editor's dependency container and checks a trending page, a search page and a downloaded
 * file. The other builds a loader with an empty key and expects the request to fail. The server is
 * started before each test.
 */
package com.fenriro.sdk.veui.data.stickers

import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer
import unnamed.EditorConfig
import unnamed.ResolutionException
import unnamed.StickerLoader
import org.koin.core.context.GlobalContext

/** S10 stickers: pages of trending and searched stickers, and a sticker's file, from the sticker service. */
@RunWith(RobolectricTestRunner::class)
class GiphyStickerLoaderTest {
    /**
     * Forwards each request exactly as it is, with no change and no short-circuit.
     */
    private val online = Interceptor { it.proceed(it.request()) }

    @Before
    fun startServer() {
        // A test class run in another Robolectric sandbox may have started the server already.
        try {
            BackendServer.start()
        } catch (e: IllegalStateException) {
            // A BindException cause means the port is already taken, and that is treated as the
            // server already running; any other start failure is rethrown.
            if (e.cause !is java.net.BindException) throw e
        }
    }

    /**
     * Builds a loader with its own key, apart from the loader registered in the editor's
     * container.
     */
    private fun loader(key: String) =
        GiphyStickerLoader(GiphyStickerApiProvider(online, EditorConfig(stickersApiKey = key)).getGiphyStickerApi())

    @Test
    fun trendingSearchAndFileDownload() = runBlocking {
        // the editor's own loader, with the key of assets/video_editor.json
        val loader = GlobalContext.get().get<StickerLoader>()

        // An empty query gives the trending list; the search below passes a term instead.
        val trending = loader.loadStickers("", 0)
        assertEquals(listOf("Happy Cat", "Dancing Dog", "Cat Wave", "Thumbs Up"), trending.stickers.map { it.title })
        assertEquals(4, trending.pagination!!.totalCount)

        val search = loader.loadStickers("cat", 0)
        assertEquals(listOf("st1", "st3"), search.stickers.map { it.id })
        assertEquals(2, search.pagination!!.returnedCount)

        val target = File.createTempFile("sticker", ".gif")
        loader.loadStickerFile(target, search.stickers[0].originalUrl)
        // A GIF file starts with these three signature bytes, so this checks that real image data
        // was written.
        assertTrue(String(target.readBytes().copyOf(3)) == "GIF")
    }

    @Test
    fun refusedRequestBecomesHttpError() = runBlocking {
        try {
            loader("").loadStickers("", 0)
            fail("a request without key must fail")
        } catch (e: ResolutionException) {
            // A refused request comes out as the single HttpError value, and equality is enough to
            // match it.
            assertEquals(ResolutionException.HttpError, e)
        }
    }
}
