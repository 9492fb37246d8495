/*
 * Builds a CoverImageViewModel from real session, bitmap, cache and gallery-validator pieces over
 * a temporary folder, with stub frame sizes, audio and export profile. Each test imports a photo
 * from a file URI, calls applyExternalPhoto and reads the ExtractionResult from the coverState
 * event. Native graphics mode makes Bitmap write and read real PNG data, so a valid photo passes
 * the validator and a text file does not.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import android.webkit.MimeTypeMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.FrameSizeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.reflect.Proxy
import java.util.UUID

/** The cover screen takes a gallery photo as the cover: it is checked, copied into the cache and handed on as the result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoverImageViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The proxy answers every FrameSizeProvider call with 720 by 1280, whatever the method or
     * arguments.
     */
    private val frameSizes = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FrameSizeProvider::class.java)) { _, _, _ ->
        Size(720, 1280)
    } as FrameSizeProvider

    private val audio = object : AudioTrack {
        override val trackLiveData: LiveData<TrackData> =
            MutableLiveData(TrackData(UUID.randomUUID(), "song", Uri.parse("file:///song.mp3")))
        override fun setTrack(track: TrackData?) = Unit
        override fun setActiveTrack(track: TrackData?) = Unit
    }

    /** Only the video preview uses the renderer factory; a photo cover never reaches it. */
    private val noRenderer = object : ExportProfile {
        override fun isSupported() = false
        override fun createRenderer(width: Int, height: Int, orientation: Int,
                                    consistencyMode: com.fenriro.sdk.core.params.CameraParams): VideoRenderer =
            error("no video preview here")
    }

    private lateinit var viewModel: CoverImageViewModel

    @Before
    fun setUp() {
        // Robolectric's MimeTypeMap starts out empty, so the png extension is mapped to image/png
        // before any photo is checked.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // Both lazies throw when read, so the test fails if the cover path ever touches recordings
        // or export.
        val drafts = SessionManager(folder.newFolder(), FileUriConverter(), DraftNameGenerator(),
            lazy { error("no recordings") }, lazy { error("no export") })
        val sessionHelper = EditorSessionHelper(
            FileUriConverter(), drafts, MediaFileNameHelper(), BitmapStore(drafts), frameSizes,
            FileCacheManager(context, frameSizes), context, lazy { audio }
        )
        viewModel = CoverImageViewModel(context, noRenderer, sessionHelper, ExportParamsHolder(),
            ImageGalleryValidator(context), DefaultViewActions())
    }

    private fun photo(): File = File(folder.root, "photo.png").apply {
        // A real 8 by 6 PNG is written at quality 100, so the validator and the byte comparison
        // both work on a valid image.
        outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun galleryPhotoBecomesTheCover() {
        val picked = photo()
        // importPhoto returns true when the validator accepts the picked file.
        assertTrue(viewModel.importPhoto(Uri.fromFile(picked), context.contentResolver))

        viewModel.applyExternalPhoto()

        // The copied file's URI arrives inside a Success result in the cover state event.
        val result = viewModel.coverState.value!!.content as ExtractionResult.Success
        val cover = File(result.uri.path!!)
        assertEquals(context.cacheDir, cover.parentFile)
        // The cover is a byte-for-byte copy placed directly in the app's cache directory.
        assertTrue(picked.readBytes().contentEquals(cover.readBytes()))
    }

    @Test
    fun brokenPhotoIsRefusedAndNoPhotoGivesNoCover() {
        // The png extension passes the MIME check, but the content is text, so the photo is
        // refused.
        val broken = File(folder.root, "broken.png").apply { writeText("not an image") }
        assertFalse(viewModel.importPhoto(Uri.fromFile(broken), context.contentResolver))
        // A refused photo leaves the external photo URI at Uri.EMPTY.
        assertEquals(Uri.EMPTY, viewModel.externalPhotoUri.value)

        viewModel.applyExternalPhoto()
        // Applying the photo without an accepted import gives an Empty result, not a cover.
        assertEquals(ExtractionResult.Empty, viewModel.coverState.value!!.content)
    }
}
