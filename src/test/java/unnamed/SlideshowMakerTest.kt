/*
 * Turns a bitmap into a short video record and checks where the scalers place a picture in the
 * frame. The creation tests wire up a drafts store, an editor session helper and a frame-size fake
 * that answers 72x128 to every call. They then run the maker and pump the main looper until its
 * callback fires or 20 seconds pass. The scaler test checks the rectangles the inside, outside and
 * balanced scalers compute for a 1080x1920 frame and pictures of several ratios.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.FrameSizeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy

/** A picture made into a slideshow video, and the scalers' fit of a picture into the frame. */
@RunWith(RobolectricTestRunner::class)
class SlideshowMakerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The proxy returns Size(72, 128) for every FrameSizeProvider method, whatever the arguments;
     * the bitmaps below are made at that same size.
     */
    private val frameSizes = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FrameSizeProvider::class.java)) { _, _, _ ->
        Size(72, 128)
    } as FrameSizeProvider

    @Test
    fun aPictureBecomesASlideshowVideoRecord() {
        // Recordings and export storage throw if touched, so making a slideshow must not need
        // either of them.
        val drafts = SessionManager(folder.newFolder(), FileUriConverter(), DraftNameGenerator(),
            lazy { error("no recordings") }, lazy { error("no export") })
        val storage = EditorSessionHelper(
            FileUriConverter(), drafts, MediaFileNameHelper(), BitmapStore(drafts), frameSizes,
            FileCacheManager(context, frameSizes), context, lazy { error("no music") }
        )
        // The configured 1000 ms source duration is what the resulting record's duration is
        // checked against.
        val maker = StoriesMaker(storage, EditorConfig(slideShowSourceVideoDurationMs = 1_000L), frameSizes)
        var result: VideoRecord? = null
        var done = false

        // done is set even when the record is null, so the wait ends either way and result!! then
        // fails on a null record.
        maker.createVideo(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888)) { record, _ ->
            result = record as VideoRecord?
            done = true
        }
        val deadline = System.currentTimeMillis() + 20_000
        // Each pass runs queued main-looper work, including the callback, for up to 20 seconds.
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val record = result!!
        assertEquals(1_000L, record.durationMs)
        val file = File(record.fileUri.path!!)
        assertTrue(file.exists())
        // The output file is expected in the storage's cache directory.
        assertEquals(storage.getCacheFile(), file.parentFile)
    }

    @Test
    fun aSecondPictureReplacesTheFirstWithoutReportingAFailure() {
        val drafts = SessionManager(folder.newFolder(), FileUriConverter(), DraftNameGenerator(),
            lazy { error("no recordings") }, lazy { error("no export") })
        val storage = EditorSessionHelper(
            FileUriConverter(), drafts, MediaFileNameHelper(), BitmapStore(drafts), frameSizes,
            FileCacheManager(context, frameSizes), context, lazy { error("no music") }
        )
        val maker = StoriesMaker(storage, EditorConfig(slideShowSourceVideoDurationMs = 1_000L), frameSizes)
        val results = mutableListOf<MediaResource?>()

        maker.createVideo(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888)) { record, _ -> results += record }
        // Idling here runs anything the first call queued on the main thread before the second
        // call starts.
        shadowOf(Looper.getMainLooper()).idle()
        // The assertion expects exactly one non-null entry: the first request, replaced by this
        // one, delivers no callback at all, not even a null, before the second record arrives.
        maker.createVideo(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888)) { record, _ -> results += record }
        val deadline = System.currentTimeMillis() + 20_000
        while (results.none { it != null } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(listOf(true), results.map { it != null })
    }

    @Test
    fun scalersFitThePictureByItsRatio() {
        val frame = Size(1080, 1920)
        val wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)

        // Inside fits the width for 400x300: height 1080*300/400 = 810, centred at top
        // (1920-810)/2 = 555, bottom 1365.
        assertEquals(Rect(0, 555, 1080, 1365), SlideshowMaker.InsideScaler().computeRect(frame, wide))
        // Outside fills the height: width 1920*400/300 = 2560, left (1080-2560)/2 = -740, right
        // 1820.
        assertEquals(Rect(-740, 0, 1820, 1920), SlideshowMaker.OutsideScaler().computeRect(frame, wide))
        // For this landscape picture, balanced gives the same rectangle as inside.
        assertEquals(Rect(0, 555, 1080, 1365), SlideshowMaker.BalancedScaler().computeRect(frame, wide))
        // Balanced: up to 2.0 fits the width, above it the height; 16:9 exactly is stretched.
        assertEquals(Rect(0, -120, 1080, 2040),
            SlideshowMaker.BalancedScaler().computeRect(frame, Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)))
        // 200x500 has a ratio of 2.5, above 2.0, so the height is filled: width 1920*200/500 =
        // 768, left (1080-768)/2 = 156; the 300x600 case before it, exactly 2.0, fits the width at
        // 1080x2160 with top -120.
        assertEquals(Rect(156, 0, 924, 1920),
            SlideshowMaker.BalancedScaler().computeRect(frame, Bitmap.createBitmap(200, 500, Bitmap.Config.ARGB_8888)))
        // 900x1600 has the frame's own 9:16 proportion, so the result is the whole frame from 0,0
        // to 1080,1920.
        assertEquals(Rect(0, 0, 1080, 1920),
            SlideshowMaker.BalancedScaler().computeRect(frame, Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888)))
    }
}
