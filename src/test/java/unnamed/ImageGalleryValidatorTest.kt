/*
 * Feeds ImageGalleryValidator file URIs in the cache directory and compares the FileStatus it
 * returns. Before each test, the extension table is filled so that .png and .mp3 map to image and
 * audio types.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A picked gallery picture is checked before import: a readable image passes, a damaged one or another kind of file does not. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageGalleryValidatorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val validator = ImageGalleryValidator(context)

    @Before
    fun registerTypes() {
        // Android's own extension table; Robolectric starts with an empty one.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg")
    }

    private fun file(name: String) = File(context.cacheDir, name)

    @Test
    fun readablePictureIsValid() {
        val png = file("photo.png")
        // An 8x6 bitmap is compressed at quality 100, a value that PNG ignores.
        png.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(FileStatus.VALID_FILE, validator.validate(Uri.fromFile(png)))
    }

    @Test
    fun damagedMissingOrForeignFilesAreRefused() {
        val broken = file("broken.png").apply { writeText("not an image") }
        assertEquals(FileStatus.BROKEN_FILE, validator.validate(Uri.fromFile(broken)))
        // A .png name alone is not enough: unreadable content and a missing file both count as
        // broken.
        assertEquals(FileStatus.BROKEN_FILE, validator.validate(Uri.fromFile(file("missing.png"))))
        val song = file("song.mp3").apply { writeText("id3") }
        // An audio type is unsupported rather than broken, and so is an empty URI.
        assertEquals(FileStatus.UNSUPPORTED_FORMAT, validator.validate(Uri.fromFile(song)))
        assertEquals(FileStatus.UNSUPPORTED_FORMAT, validator.validate(Uri.EMPTY))
    }
}
